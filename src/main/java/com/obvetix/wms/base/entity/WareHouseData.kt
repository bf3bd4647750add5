/*
 * Pairs an optional list of WareHouseDataX entries with a permission type string.
 */
package com.obvetix.wms.base.entity

data class WareHouseData(
    val warehouseList: List<WareHouseDataX>?,
    val permissionType: String?
)
