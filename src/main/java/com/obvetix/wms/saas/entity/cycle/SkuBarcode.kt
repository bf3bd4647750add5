/*
 * Pairs one barcode with SKU identifiers, name and unit code, each nullable.
 */
package com.obvetix.wms.saas.entity.cycle

data class SkuBarcode(
    val barcode: String?,
    val id: String?,
    val skuCode: String?,
    val skuId: String?,
    val skuName: String?,
    val unitCode: String?
)
