/*
 * Chooses where to navigate once the receipt has been queried again on completion. With no receipt
 * details left, it clears the receipt attribute cache and targets the receipt code screen;
 * otherwise it targets the SKU screen. When put-away is wanted, it closes back to that screen and
 * starts the put-away screen instead of just popping.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.saas.Dats

class ReceiptTryCompleteCollectSnDoneAction(
    private val putAway: Boolean,
    private val receiptF: ReceiptF
) : () -> Unit {
    override fun invoke() {
        if (ReceiptF.receiptEntity?.data?.receiptDetails.isNullOrEmpty()) {
            Dats.cleanReceiptAttrCache()
            if (putAway) {
                (receiptF.activity as BaseActivity).closeToAndStart(
                    "receipt_code",
                    "receipt_putaway"
                )
            } else {
                (receiptF.activity as BaseActivity).popTo("receipt_code")
            }
        } else {
            if (putAway) {
                (receiptF.activity as BaseActivity).closeToAndStart(
                    "receipt_sku",
                    "receipt_putaway"
                )
            } else {
                (receiptF.activity as BaseActivity).popTo("receipt_sku")
            }
        }
    }
}
