/*
 * Posts the receipt-complete and batch-confirm events, then pops to the receipt-code screen when
 * buildLpnReceiptContainers is null or empty, otherwise to the LPN screen.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

class ReceiptCompleteAction(private val fragment: LpnBatchReceiptF) : () -> Unit {
    override fun invoke() {
        LpnBatchReceiptF.bus.notify(LpnReceiptF.EVENT_RECEIPT_COMPLETE, fragment, null)
        LpnBatchReceiptF.bus.notify(LpnBatchReceiptF.EVENT_BATCH_CONFIRM, fragment, null)

        if (ReceiptF.receiptEntity?.data?.buildLpnReceiptContainers.isNullOrEmpty())
            (fragment.activity as BaseActivity).popTo("receipt_code")
        else
            (fragment.activity as BaseActivity).popTo(LpnReceiptF.RECEIPT_LPN)
    }
}
