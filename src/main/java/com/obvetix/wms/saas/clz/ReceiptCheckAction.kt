/*
 * Returns to receipt_code when the receipt has no details, and to receipt_sku otherwise.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

class ReceiptCheckAction(private val fragment: MixReceiptF) :() -> Unit{
    override fun invoke() {
        if (ReceiptF.receiptEntity?.data?.receiptDetails.isNullOrEmpty()) {
            (fragment.activity as BaseActivity).popTo("receipt_code")
            // The event is sent after popTo, with the fragment as sender and no payload.
            ReceiptF.bus.notify("event_checkUnclosedContainers", fragment, null)
        } else {
            (fragment.activity as BaseActivity).popTo("receipt_sku")
        }
    }

}
