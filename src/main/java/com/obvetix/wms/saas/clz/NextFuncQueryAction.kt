/*
 * Runs after the receipt requery. It posts the receipt-complete and batch-confirm events with the
 * fragment, then routes on needPutAway and on whether the receipt has buildLpnReceiptContainers.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

class NextFuncQueryAction(
    private val fragment: LpnBatchReceiptF,
    private val needPutAway: Boolean
) : () -> Unit {

    override fun invoke() {
        LpnBatchReceiptF.bus.notify(LpnReceiptF.EVENT_RECEIPT_COMPLETE, fragment, null)
        LpnBatchReceiptF.bus.notify(LpnBatchReceiptF.EVENT_BATCH_CONFIRM, fragment, null)

        if (needPutAway) { // 是否需要上架
            // A null receipt counts as empty, so it goes to receipt_code and starts put-away. When
            // containers exist, NextFuncCloseHandler decides from the id set.
            if (ReceiptF.receiptEntity?.data?.buildLpnReceiptContainers.isNullOrEmpty()) {
                (fragment.activity as BaseActivity).closeToAndStart("receipt_code", "receipt_putaway")
            } else {
                fragment.ids(NextFuncCloseHandler(fragment))
            }
        } else {
            // This is the same split without put-away: pop to receipt_code, or let
            // NextFuncPopHandler choose.
            if (ReceiptF.receiptEntity?.data?.buildLpnReceiptContainers.isNullOrEmpty()) {
                (fragment.activity as BaseActivity).popTo("receipt_code")
            } else {
                fragment.ids(NextFuncPopHandler(fragment))
            }
        }
    }
}
