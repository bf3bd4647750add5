/*
 * This is the last step after the LPN check and hands control to receipt.confirmAll.
 */
package com.obvetix.wms.saas.clz

internal class ReceiptFAskAttrtempleteConfirmAll(private val receipt: ReceiptF) : ()->Unit {
    override fun invoke() {
        receipt.confirmAll()
    }
}
