/*
 * Wraps a list of UnClosedLoadData with code, message and success flag, all nullable.
 */
package com.obvetix.wms.saas.entity.load

data class UnClosedLoadEntity(
        val code: String?,
        val data: List<UnClosedLoadData>?,
        val message: String?,
        val success: Boolean?
)
