package com.obvetix.wms.saas.entity.receipt

import java.math.BigDecimal

/**
 * Reply of confirmCheckIn: code "0" is success, data lists the containers made, each with its header
 * and detail rows.
 */
data class ReceiptPutAwayEntity(
    val code: String? = null,
    val message: String? = null,
    val success: Boolean? = null,
    val data: List<DataBean>? = null
) {
    /**
     * Either part may be missing from a reply, so both are nullable.
     */
    data class DataBean(
        val receiptContainerDetails: List<ReceiptContainerDetailsBean>? = null,
        val receiptContainerHeader: ReceiptContainerHeader? = null
    ) {
        /** One row of a receipt container; the put-away location is filled in from its header. */
        data class ReceiptContainerDetailsBean(
            val id: String? = null,
            val containerId: String? = null,
            val containerCode: String? = null,
            val receiptDetailId: String? = null,
            val companyId: String? = null,
            val companyCode: String? = null,
            val warehouseCompanyId: String? = null,
            val warehouseSkuId: String? = null,
            val skuId: String? = null,
            val skuCode: String? = null,
            val skuName: String? = null,
            val qty: BigDecimal? = null,
            val qtyUM: String? = null,
            val unitName: String? = null,
            val unitQty: BigDecimal? = null,
            val totalQty: BigDecimal? = null,
            val inventorySts: String? = null,
            var toLocationCode: String? = null,
            var toLocationId: String? = null
        )
    }
}

/**
 * This name and LpnRejectedReceiptContainerDetail are the same class. The names only tell the uses
 * apart, and either one is accepted where the other is expected.
 */
typealias ReceiptContainerDetail = ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean

typealias LpnRejectedReceiptContainerDetail = ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean
