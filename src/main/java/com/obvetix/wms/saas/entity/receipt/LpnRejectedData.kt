/*
 * Pairs a rejected container's header with its details, either of which may be null.
 */
package com.obvetix.wms.saas.entity.receipt

/**
 * The details list is var, so it can be replaced after construction.
 */
data class LpnRejectedData(
    var receiptContainerDetails: List<LpnRejectedReceiptContainerDetail>?,
    val receiptContainerHeader: LpnRejectReceiptContainerHeader?
)
