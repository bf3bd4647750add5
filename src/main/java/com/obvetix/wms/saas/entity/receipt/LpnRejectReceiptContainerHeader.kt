/*
 * Holds the header of a rejected receipt container as nullable values. status is the only Int.
 * Every other field is a String, including the timestamps, dates and ids.
 */
package com.obvetix.wms.saas.entity.receipt

/**
 * As a data class, equals, hashCode, toString and copy are built from every constructor property,
 * so two headers with identical values compare equal.
 */
data class LpnRejectReceiptContainerHeader(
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
