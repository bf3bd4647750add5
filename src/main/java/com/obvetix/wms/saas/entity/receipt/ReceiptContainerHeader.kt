/*
 * Carries one receipt container record as plain nullable values, with no logic of its own.
 */
package com.obvetix.wms.saas.entity.receipt

data class ReceiptContainerHeader(
    val cartCode: String?,
    val cartPos: String?,
    val checkInAt: String?,
    val checkInAtDate: String?,
    val checkInBy: String?,
    val closedAt: String?,
    val closedAtDate: String?,
    val closedBy: String?,
    val code: String?,
    val companyCode: String?,
    val companyId: String?,
    val disposalCode: String?,
    val executionType: String?,
    val fromLocationCode: String?,
    val fromLocationId: String?,
    val id: String?,
    val locatingRuleId: String?,
    val locatingRuleName: String?,
    val mixLpn: String?,
    val receiptCode: String?,
    val receiptId: String?,
    val receiptType: String?,
    val receivingMethod: String?,
    val status: Int?,
    val toLocationCode: String?,
    val toLocationId: String?,
    val warehouseCompanyId: String?
)
