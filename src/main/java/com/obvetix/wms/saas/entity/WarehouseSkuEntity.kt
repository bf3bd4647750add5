/*
 * Holds a code, message, success flag and WarehouseSkuData list, all nullable.
 */
package com.obvetix.wms.saas.entity

data class WarehouseSkuEntity(
    val code: String?,
    val data: List<WarehouseSkuData>?,
    val message: String?,
    val success: Boolean?
)
