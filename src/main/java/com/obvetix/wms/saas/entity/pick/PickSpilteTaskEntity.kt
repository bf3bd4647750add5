/*
 * Like the other wrappers, but data is a single PickTaskData, not a list.
 */
package com.obvetix.wms.saas.entity.pick

data class PickSpilteTaskEntity(
        val code: String?,
        val data: PickTaskData?,
        val message: String?,
        val success: Boolean?
)
