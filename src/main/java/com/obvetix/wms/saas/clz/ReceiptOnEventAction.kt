/*
 * Looks up the receipt line with the given id among the loaded details. A match becomes
 * ReceiptF.toReceipt and the fragment is reinitialised; if nothing is found, the fragment is
 * popped. Afterwards it returns to the receipt code screen when no details remain, or refreshes
 * the to-receive fragment if it is present.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import kotlin.jvm.internal.Ref

class ReceiptOnEventAction(
    private val id: String,
    private val find: Ref.BooleanRef,
    private val receiptF: ReceiptF
) : () -> Unit {
    override fun invoke() {
        val receipts = ReceiptF.receiptEntity?.data?.receiptDetails ?: listOf()
        for (receipt in receipts) {
            if (receipt.id == id) {
                find.element = true
                ReceiptF.toReceipt = receipt
                receiptF.init()
                break
            }
        }
        // find is a shared Ref, so if the caller had already set it to true, the pop is skipped
        // even without a match.
        if (!find.element) {
            (receiptF.activity as BaseActivity).pop(receiptF)
        }

        if (ReceiptF.receiptEntity?.data?.receiptDetails.isNullOrEmpty()) {
            (receiptF.activity as BaseActivity).popTo("receipt_code")
        } else {
            // A failure while refreshing is printed and logged, and is not rethrown.
            try {
                (receiptF.activity as BaseActivity).findF("receipt_to_received")?.init()
            } catch (e: Exception) {
                e.printStackTrace()
                receiptF.log(e)
            }
        }
    }
}
