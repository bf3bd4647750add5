/*
 * Carries one serial number with its warehouse, company and SKU identifiers and a tracking code;
 * only unitQty and qtyUM can change after construction.
 */
package com.obvetix.wms.saas.entity

import java.math.BigDecimal

class SnDetail(
    val serialNumber: String?,
    val warehouseCode: String?,
    val warehouseId: String?,
    val warehouseCompanyId: String?,
    val companyCode: String?,
    val companyId: String?,//货主名称ID
    val warehouseSkuId: String?,
    val skuCode: String?,
    var unitQty: BigDecimal?,
    var qtyUM: String?,
    val unitDisplayName: String?,
    val trackingCode: String?
)
