package com.obvetix.wms.saas.entity.putaway

/**
 * Holds a list of details where each element may itself be null, so iteration must skip null
 * entries.
 */
data class CartPutAway(
    val code: String?,
    val data: List<PutAwayDetail?>?,
    val message: String?,
    val succ: Boolean?,
    val success: Boolean?
)
