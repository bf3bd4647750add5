/*
 * Callback that stores put-away container lines, the target receipt detail and a unit string in
 * ReceiptF's shared fields. It then closes back to a receipt screen and starts the put-away
 * screen.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity

class ReceiptFGetNextFuncPutAway(private val l: List<ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean>, private val toReceipt: ReceiptEntity.DataBean.ReceiptDetailsBean, private val spilte: String, private val receiptF: ReceiptF):() -> Unit {
    override fun invoke() {
        // Appends instead of replacing, so entries already in the list stay.
        ReceiptF.toPutAwayDats.addAll(l)
        ReceiptF.toReceipt = toReceipt
        ReceiptF.spilteUnit = spilte
        // Same emptiness check as the pop callback, so both return to the same screen.
        if(ReceiptF.receiptEntity?.data?.receiptDetails.isNullOrEmpty())
            (receiptF.activity as BaseActivity).closeToAndStart("receipt_code", "receipt_putaway")
        else
            (receiptF.activity as BaseActivity).closeToAndStart("receipt_sku", "receipt_putaway")
    }
}
