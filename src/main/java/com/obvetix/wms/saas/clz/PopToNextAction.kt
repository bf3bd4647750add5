/*
 * Pops back to receipt_code when the loaded receipt is null or has no details, and otherwise back
 * to the RECEIPT_LPN screen.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

class PopToNextAction(private val fragment: MixReceiptF) :() -> Unit{
    override fun invoke() {
        if (ReceiptF.receiptEntity?.data?.receiptDetails.isNullOrEmpty()) {
            (fragment.activity as BaseActivity).popTo("receipt_code")
        } else {
            (fragment.activity as BaseActivity).popTo(MixReceiptF.RECEIPT_LPN)
        }
    }
}
