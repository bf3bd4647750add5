/*
 * Last step of the normal completion chain, run after the receipt is re-queried. Whether receipt
 * details remain decides the page to return to, and putAway decides whether put-away is opened on
 * top of it.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.saas.Dats

internal class LpnReceiptFTryCompleteCollectSnNormalDoneAction(
    private val putAway: Boolean,
    private val lpnReceiptF: LpnReceiptF
) : () -> Unit {
    /**
     * Runs after the receipt is re-queried under the normal type.
     */
    override fun invoke() {
        // No receipt details left: go back to the receipt code page
        if (ReceiptF.receiptEntity?.data?.receiptDetails.isNullOrEmpty()) {
            // Attribute cache is cleared only when leaving the receipt entirely.
            Dats.cleanReceiptAttrCache()
            // With put-away, the stack is closed back to the target page and the put-away page is
            // started on top.
            if (putAway) {
                (lpnReceiptF.activity as BaseActivity).closeToAndStart(
                    "receipt_code",
                    "receipt_putaway"
                )
            } else {
                (lpnReceiptF.activity as BaseActivity).popTo("receipt_code")
            }
        } else {
            // Details remain, so the attribute cache is kept and the stack returns to the SKU
            // receipt page, opening put-away on top when requested.
            if (putAway) {
                (lpnReceiptF.activity as BaseActivity).closeToAndStart(
                    "receipt_sku",
                    "receipt_putaway"
                )
            } else {
                (lpnReceiptF.activity as BaseActivity).popTo("receipt_sku")
            }
        }
    }
}
