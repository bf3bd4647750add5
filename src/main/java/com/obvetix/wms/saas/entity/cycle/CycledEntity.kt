/*
 * Response wrapper whose payload is a list of CycledDetailEntity, with code, message and one
 * success flag.
 */
package com.obvetix.wms.saas.entity.cycle

data class CycledEntity(
    val code: String?,
    val data: List<CycledDetailEntity>?,
    val message: String?,
    val success: Boolean?
)
