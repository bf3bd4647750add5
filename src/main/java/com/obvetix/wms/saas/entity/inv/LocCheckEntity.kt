/*
 * Carries a nullable list of nullable strings beside code, message and success flag.
 */
package com.obvetix.wms.saas.entity.inv

data class LocCheckEntity(
    val code: String?,
    val data: List<String?>?,
    val message: String?,
    val success: Boolean?
)
