/*
 * Holds a platform query reply: code, message, success flag and PlatformQueryData list, all
 * nullable.
 */
package com.obvetix.wms.saas.entity.receipt

data class PlatformQueryEntity(
    val code: String?,
    val data: List<PlatformQueryData>?,
    val message: String?,
    val success: Boolean?
)
