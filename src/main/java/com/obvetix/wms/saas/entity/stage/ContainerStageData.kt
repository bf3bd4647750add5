/*
 * Carries nullable container staging details: the container, its customer and shipment, the
 * recommended stage location code, transContCode and the source pallet code.
 */
package com.obvetix.wms.saas.entity.stage

data class ContainerStageData(
    val containerCode: String?,
    val containerId: String?,
    val customerCode: String?,
    val customerName: String?,
    val recommendStageLocCode: String?,
    val shipmentCode: String?,
    val shipmentId: String?,
    val transContCode: String?,
    val sourcePalletCode: String?,
)
