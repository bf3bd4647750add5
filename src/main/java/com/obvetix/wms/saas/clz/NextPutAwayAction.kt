/*
 * Writes put-away state saved before a receipt query back into the shared ReceiptF and MixReceiptF
 * fields, then opens the put-away screen.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity

class NextPutAwayAction(
    private val putAwayDats: MutableList<ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean>,
    private val toReceipt: ReceiptEntity.DataBean.ReceiptDetailsBean?,
    private val spilte: String?,
    private val containerId: String,
    private val fragment: MixReceiptF,
) :() -> Unit{

    override fun invoke() {
        // addAll appends, so entries already in the list stay ahead of the restored ones.
        ReceiptF.toPutAwayDats.addAll(putAwayDats)
        ReceiptF.toReceipt = toReceipt
        ReceiptF.spilteUnit = spilte
        MixReceiptF.containerId = containerId
        MixReceiptF._lpn = MixReceiptF.lpn
        // With no receipt details, the stack closes back to receipt_code; otherwise it closes to
        // the LPN screen. receipt_putaway then starts.
        if (ReceiptF.receiptEntity?.data?.receiptDetails.isNullOrEmpty()) {
            (fragment.activity as BaseActivity).closeToAndStart("receipt_code", "receipt_putaway")
        } else {
            (fragment.activity as BaseActivity).closeToAndStart(MixReceiptF.RECEIPT_LPN, "receipt_putaway")
        }
    }
}
