/*
 * Carries an InvInfoData list with code, message and success flag, all nullable.
 */
package com.obvetix.wms.saas.entity.inv

data class InvInfo(
    val code: String?,
    val data: List<InvInfoData>?,
    val message: String?,
    val success: Boolean?
)
