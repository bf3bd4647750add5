/*
 * Holds a code, a message, a nullable success flag and an optional list of DisposalData groups.
 */
package com.obvetix.wms.saas.entity

data class Disposal(
    val code: String?,
    val data: List<DisposalData>?,
    val message: String?,
    val success: Boolean?
)
