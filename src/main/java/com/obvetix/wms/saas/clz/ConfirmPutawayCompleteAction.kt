/*
 * Posts the receipt-complete and batch-confirm events with the callback, then pops back. It goes
 * to receipt_code when the receipt or its buildLpnReceiptContainers is null or empty, and to
 * RECEIPT_LPN otherwise.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

class ConfirmPutawayCompleteAction(
    private val callback: ConfirmPutawayCallback,
    private val fragment: LpnBatchReceiptF,
) : () -> Unit {

    override fun invoke() {
        LpnBatchReceiptF.bus.notify(LpnReceiptF.EVENT_RECEIPT_COMPLETE, callback, null)
        LpnBatchReceiptF.bus.notify(LpnBatchReceiptF.EVENT_BATCH_CONFIRM, callback, null)

        if (ReceiptF.receiptEntity?.data?.buildLpnReceiptContainers.isNullOrEmpty()) {
            (fragment.activity as BaseActivity).popTo("receipt_code")
        } else {
            (fragment.activity as BaseActivity).popTo(LpnReceiptF.RECEIPT_LPN)
        }
    }
}
