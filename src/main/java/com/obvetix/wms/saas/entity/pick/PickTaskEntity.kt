/*
 * Response holding a nullable list of pick tasks plus code, message and success flag.
 */
package com.obvetix.wms.saas.entity.pick

data class PickTaskEntity(
    val code: String?,
    val data: List<PickTaskData>?,
    val message: String?,
    val success: Boolean?
)
