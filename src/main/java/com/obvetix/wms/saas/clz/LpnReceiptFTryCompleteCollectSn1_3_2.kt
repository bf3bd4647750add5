package com.obvetix.wms.saas.clz

/**
 * Confirms dat and continues with the normal put-away chain.
 */
internal class LpnReceiptFTryCompleteCollectSn1_3_2(
    private val lpnReceiptF: LpnReceiptF,
    private val dat: ReceiptF._ReceiptDat?
) : () -> Unit {
    override fun invoke() {
        lpnReceiptF.confirmAt(dat, LpnReceiptFTryCompleteCollectSn1_3_2_1(lpnReceiptF))
    }
}
