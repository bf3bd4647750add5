/*
 * Deferred step that confirms dat on lpnReceiptF and routes the result into the LPN container
 * callback.
 */
package com.obvetix.wms.saas.clz

/**
 * Confirms dat and continues with the LPN put-away chain.
 */
internal class LpnReceiptFTryCompleteCollectSnLpnConfirmAction(
    private val lpnReceiptF: LpnReceiptF,
    private val dat: ReceiptF._ReceiptDat?
) :
    () -> Unit {
    override fun invoke() {
        lpnReceiptF.confirmAt(dat, LpnReceiptFTryCompleteCollectSnLpnContainerCallback(lpnReceiptF))
    }
}
