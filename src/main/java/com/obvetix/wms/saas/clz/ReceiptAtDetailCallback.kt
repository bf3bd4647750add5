/*
 * Opens the piece detail screen on true, otherwise the plain detail screen.
 */
package com.obvetix.wms.saas.clz

class ReceiptAtDetailCallback(private val receiptF: ReceiptF) : (Boolean) -> Unit {
    override fun invoke(piece: Boolean) {
        receiptF.startTo(if (piece) "receipt_detail_piece" else "receipt_detail")
    }
}
