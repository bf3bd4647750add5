/*
 * Deferred step that confirms dat on lpnReceiptF and passes the confirmed detail into the
 * normal-flow container callback.
 */
package com.obvetix.wms.saas.clz

/**
 * Confirms dat and continues with the normal put-away chain.
 */
internal class LpnReceiptFTryCompleteCollectSnNormalConfirmAction(
    private val lpnReceiptF: LpnReceiptF,
    private val dat: ReceiptF._ReceiptDat?
) : () -> Unit {
    override fun invoke() {
        lpnReceiptF.confirmAt(dat, LpnReceiptFTryCompleteCollectSnNormalContainerCallback(lpnReceiptF))
    }
}
