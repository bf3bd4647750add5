/*
 * Holds one load record's carrier, driver, vehicle, seal, timing, container, weight and warehouse
 * fields, every one nullable.
 */
package com.obvetix.wms.saas.entity.load

import java.math.BigDecimal

/**
 * Dispatch and confirm times are typed Any?, so a reader must check their runtime type, while load
 * start and end times arrive as strings.
 */
data class UnClosedLoadData(
    val carrierCode: String?,
    val carrierName: String?,
    val code: String?,
    val dispatchAt: Any?,
    val dispatchAtDate: Any?,
    val dispatchBy: String?,
    val driver: String?,
    val id: String?,
    val loadConfirmAt: Any?,
    val loadConfirmAtDate: Any?,
    val loadConfirmBy: String?,
    val loadEndAt: String?,
    val loadEndAtDate: String?,
    val loadStartAt: String?,
    val loadStartAtDate: String?,
    val plateNumber: String?,
    val sealCode: String?,
    val status: String?,
    val telephone: String?,
    val totalContainers: Int?,
    val totalWeight: BigDecimal?,
    val warehouseCarrierId: String?,
    val warehouseCode: String?,
    val warehouseId: String?
)
