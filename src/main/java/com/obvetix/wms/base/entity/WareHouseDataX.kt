/*
 * Holds a warehouse's code, id, name and nullable default flag.
 */
package com.obvetix.wms.base.entity

data class WareHouseDataX(
    var isDefault: Boolean?,
    val warehouseCode: String?,
    val warehouseId: String?,
    val warehouseName: String?
)
