/*
 * Response wrapping one PutAwayData, a header plus details, with code, message, succ and success.
 */
package com.obvetix.wms.saas.entity.putaway

data class PutAway(
    val code: String?,
    val data: PutAwayData?,
    val message: String?,
    val succ: Boolean?,
    val success: Boolean?
)
