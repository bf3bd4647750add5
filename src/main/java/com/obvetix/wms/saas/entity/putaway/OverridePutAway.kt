/*
 * Response holding one nullable PutAwayDetail, not a list, with code, message, succ and success.
 */
package com.obvetix.wms.saas.entity.putaway

data class OverridePutAway(
    val code: String?,
    val data: PutAwayDetail?,
    val message: String?,
    val succ: Boolean?,
    val success: Boolean?
)
