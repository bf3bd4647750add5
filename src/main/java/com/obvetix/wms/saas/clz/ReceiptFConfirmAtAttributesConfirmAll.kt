/*
 * Empties the shared ReceiptF.toPutAwayDats list, then calls confirmAll on the receipt.
 */
package com.obvetix.wms.saas.clz

internal class ReceiptFConfirmAtAttributesConfirmAll(private val receipt: ReceiptF) : ()->Unit {
    override fun invoke() {
        ReceiptF.toPutAwayDats.clear()
        receipt.confirmAll()
    }
}
