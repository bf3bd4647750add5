/*
 * Checks whether SN or tracking codes are needed for the current warehouse SKU, then continues in
 * ReceiptFAskAttrtempleteBoth.
 */
package com.obvetix.wms.saas.clz

internal class ReceiptFAskAttrtemplete(private val receipt: ReceiptF) : ()->Unit {
    override fun invoke() {
        receipt.checkCollectSnOrTrackingCode(ReceiptF.toReceipt?.warehouseSkuId, ReceiptFAskAttrtempleteBoth(receipt))
    }
}
