/*
 * Holds a response with a numeric code, a nullable list of Data entries and a message, all
 * nullable.
 */
package com.obvetix.wms.saas.entity.receipt

data class ToClosedContainerEntity(
    val code: Int?,
    val data: List<Data>?,
    val message: String?
)
