/*
 * Confirms the given receipt data through ReceiptF.confirmAt, then hands the result to the
 * container callback, which decides on put-away.
 */
package com.obvetix.wms.saas.clz

class ReceiptTryCompleteCollectSnConfirmAction(
    private val receiptF: ReceiptF,
    private val dat: ReceiptF._ReceiptDat?
) : () -> Unit {
    override fun invoke() {
        receiptF.confirmAt(dat, ReceiptTryCompleteCollectSnContainerCallback(receiptF))
    }
}
