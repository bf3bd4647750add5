/*
 * Wraps a list of PickDistributeData with code, message and success flag, all nullable.
 */
package com.obvetix.wms.saas.entity.pick

data class PickDistributeEntity(
        val code: String?,
        val data: List<PickDistributeData>?,
        val message: String?,
        val success: Boolean?
)
