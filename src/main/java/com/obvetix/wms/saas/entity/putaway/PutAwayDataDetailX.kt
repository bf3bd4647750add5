/*
 * Holds one put-away detail record as plain data, pairing source fields (from location, zone, LPN,
 * inventory) with their destination counterparts, along with SKU, task, reference and warehouse
 * identifiers.
 */
package com.obvetix.wms.saas.entity.putaway

import java.math.BigDecimal

/**
 * Every property except trackLPN may be null. trackLPN and cartCode are var constructor
 * properties, so changing either one also changes equals and hashCode, which matters if an
 * instance is held in a hash set or map. BigDecimal equality depends on scale, so qty 1.0 against
 * 1.00 makes otherwise identical instances unequal.
 */
data class PutAwayDataDetailX(
    val attributeId: String?,
    val companyCode: String?,
    val companyId: String?,
    val fromInvId: String?,
    val fromLocCode: String?,
    val fromLocId: String?,
    val fromLpn: String?,
    val fromZoneCode: String?,
    val fromZoneId: String?,
    val id: String?,
    val inventorySts: String?,
    val posCode: String?,
    val qty: BigDecimal?,
    val qtyUM: String?,
    val rebinOpenQty: Double?,
    val referenceCode: String?,
    val referenceContCode: String?,
    val referenceContId: String?,
    val referenceContLineId: String?,
    val referenceErpOrderCode: String?,
    val referenceId: String?,
    val referenceLineId: String?,
    val shortPickQty: Double?,
    val shortPickReason: String?,
    val skuCode: String?,
    val skuId: String?,
    val skuName: String?,
    val status: Int?,
    val taskClass: String?,
    val taskCode: String?,
    val taskId: String?,
    val toInvId: String?,
    val toLocCode: String?,
    val toLocId: String?,
    val toLpn: String?,
    val toZoneCode: String?,
    val toZoneId: String?,
    val totalQty: BigDecimal?,
    val unitQty: BigDecimal?,
    val warehouseCode: String?,
    val warehouseCompanyId: String?,
    val warehouseId: String?,
    val warehouseSkuId: String?,
    val batchId: String?,
    var trackLPN: String = "",
    var cartCode: String?
)
