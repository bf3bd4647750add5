/*
 * Response wrapper with a nullable CycleTaskData payload, code, message and two separate success
 * flags.
 */
package com.obvetix.wms.saas.entity.cycle

data class CycleTaskEntity(
    val code: String?,
    val data: CycleTaskData?,
    val message: String?,
    val succ: Boolean?,
    val success: Boolean?
)
