/*
 * Final step of the LPN completion chain, run once the receipt has been queried again. Whether any
 * LPN containers remain picks the page to return to, and putAway decides whether put-away is
 * opened on top of it.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.saas.Dats

internal class LpnReceiptFTryCompleteCollectSnLpnDoneAction(
    private val putAway: Boolean,
    private val lpnReceiptF: LpnReceiptF
) : () -> Unit {
    /**
     * Runs after the receipt is re-queried, so the container list reflects the latest server
     * state.
     */
    override fun invoke() {
        // No LPN containers left on the receipt: go back to the receipt code page
        if (ReceiptF.receiptEntity?.data?.buildLpnReceiptContainers.isNullOrEmpty()) {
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
            // Containers remain, so the attribute cache is kept and navigation returns to the LPN
            // receipt page, with put-away started on top when requested.
            if (putAway) {
                (lpnReceiptF.activity as BaseActivity).closeToAndStart(
                    LpnReceiptF.RECEIPT_LPN,
                    "receipt_putaway"
                )
            } else {
                (lpnReceiptF.activity as BaseActivity).popTo(LpnReceiptF.RECEIPT_LPN)
            }
        }
    }
}
