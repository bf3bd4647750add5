/*
 * Opens the unclosed-container screen of the mix receipt when invoked.
 */
package com.obvetix.wms.saas.clz

class StartUnClosedReceipt(private val fragment: MixReceiptF) :() -> Unit {
    override fun invoke() {
        fragment.startTo(MixReceiptF.RECEIPT_UN_CLOSED)
    }
}
