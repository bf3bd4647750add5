/*
 * Response holding a nullable list of PutAwayDetail items with code, message, succ and success.
 */
package com.obvetix.wms.saas.entity.putaway

data class CartPutAway(
    val code: String?,
    val data: List<PutAwayDetail>?,
    val message: String?,
    val succ: Boolean?,
    val success: Boolean?
)
