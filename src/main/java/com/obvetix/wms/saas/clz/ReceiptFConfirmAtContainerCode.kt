/*
 * Picks receipt_code when the cached receipt has no details and receipt_sku otherwise, always
 * passing receipt_putaway to closeToAndStart.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.saas.Dats

internal class ReceiptFConfirmAtContainerCode(private val receipt: ReceiptF) : () -> Unit {
    override fun invoke() {
        val detail = ReceiptF.receiptEntity?.data?.receiptDetails
        // A null or empty detail list also clears the receipt attribute cache in Dats.
        if (detail == null || detail.isEmpty()) {
            Dats.cleanReceiptAttrCache()
            (receipt.activity as BaseActivity).closeToAndStart("receipt_code", "receipt_putaway")
        } else {
            (receipt.activity as BaseActivity).closeToAndStart("receipt_sku", "receipt_putaway")
        }
    }
}
