/*
 * Wraps one PalletStageData with a string code, a message and two nullable success flags, succ and
 * success.
 */
package com.obvetix.wms.saas.entity.stage

data class PalletStageEntity(
    val code: String?,
    val data: PalletStageData?,
    val message: String?,
    val succ: Boolean?,
    val success: Boolean?
)
