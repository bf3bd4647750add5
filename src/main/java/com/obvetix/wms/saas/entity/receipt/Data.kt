/*
 * Pairs a receipt container header with its list of details; either may be null.
 */
package com.obvetix.wms.saas.entity.receipt

data class Data(
    val receiptContainerDetails: List<ReceiptContainerDetail>?,
    val receiptContainerHeader: ReceiptContainerHeader?
)
