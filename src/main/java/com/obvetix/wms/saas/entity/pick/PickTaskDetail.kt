/*
 * Holds one pick record as a flat set of nullable values: source and target location, zone, LPN
 * and inventory ids, BigDecimal quantities, reference and wave ids, and SKU and warehouse ids,
 * with no logic of its own.
 */
package com.obvetix.wms.saas.entity.pick

import java.math.BigDecimal

/**
 * No constructor parameter has a default, so callers must pass every one, using null where a value
 * is unknown. The generated equals and hashCode cover all parameters, including the mutable
 * fromLocCode, fromLpn and skuName, so changing those after an instance is used as a hash set
 * element or map key breaks lookup. BigDecimal equality also compares scale, so instances whose
 * qty is 1.0 and 1.00 are unequal.
 */
data class PickTaskDetail(
    val assignedAt: Any?,
    val assignedBy: String?,
    val attributeId: String?,
    val batchId: String?,
    val companyCode: String?,
    val companyId: String?,
    /**
     * 拣货完成时间
     */
    val confirmedAt: String?,
    val confirmedBy: String?,
    val fromInvId: String?,
    var fromLocCode: String?,
    val fromLocId: String?,
    var fromLpn: String?,
    val fromZoneCode: String?,
    val fromZoneId: String?,
    val id:String?,
    val inventorySts: String?,
    val posCode: String?,
    /**
     * 拣货数量
     */
    val qty: BigDecimal?,
    val qtyUM: String?,
    val rebinOpenQty: BigDecimal?,
    val referenceCode: String?,
    val referenceContCode: String?,
    val referenceContId: String?,
    val referenceContLineId: String?,
    val referenceErpOrderCode: String?,
    val referenceId: String?,
    val referenceLineId: String?,
    val shortPickQty: BigDecimal?,
    val shortPickReason: String?,
    val skip: String?,
    val skuCode: String?,
    val skuId: String?,
    var skuName: String?,
    val status: Int?,
    val taskClass: String?,
    val taskCode:String?,
    val taskId:String?,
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
    val waveCode: String?,
    val waveId: String?,
    val transferLpn: String?,
    val sku: String?,
    val inventoryStatus: String?,
    val lot: String?,
    val lpn: String?,
    val pallet: String?,
    val lpnAttr: String?
)
