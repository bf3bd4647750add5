/*
 * A warehouse SKU whose collectSerialNumber and collectTrackingCode are nullable strings.
 */
package com.obvetix.wms.saas.entity

data class WarehouseSkuData(
    val name: String?,
    val id: String?,
    val skuId: String?,
    val warehouseId: String?,
    val collectSerialNumber: String?,
    val collectTrackingCode: String?
)
