/*
 * After the size-update prompt, true opens receipt_detail_piece and false opens receipt_detail.
 */
package com.obvetix.wms.saas.clz

internal class ReceiptFAskUpdateSizeOnComplete(private val receipt: ReceiptF) : (Boolean)->Unit{
    override fun invoke(it: Boolean) {
        receipt.startTo(if (it) "receipt_detail_piece" else "receipt_detail")
    }
}
