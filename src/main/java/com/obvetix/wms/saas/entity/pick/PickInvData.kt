/*
 * Wraps a list of PickInvDataEntity with code, message and success flag, all nullable.
 */
package com.obvetix.wms.saas.entity.pick

data class PickInvData(
        val code: String?,
        val data: List<PickInvDataEntity>?,
        val message: String?,
        val success: Boolean?
)
