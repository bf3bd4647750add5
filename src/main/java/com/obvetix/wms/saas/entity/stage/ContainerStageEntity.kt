/*
 * Wraps one ContainerStageData with a string code, a message and two nullable success flags, succ
 * and success.
 */
package com.obvetix.wms.saas.entity.stage

data class ContainerStageEntity(
    val code: String?,
    val data: ContainerStageData?,
    val message: String?,
    val succ: Boolean?,
    val success: Boolean?
)
