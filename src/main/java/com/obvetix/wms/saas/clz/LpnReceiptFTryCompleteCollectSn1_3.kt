package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.Dats

internal class LpnReceiptFTryCompleteCollectSn1_3(
    private val lpnReceiptF: LpnReceiptF,
    private val dat: ReceiptF._ReceiptDat?
) :
    (Boolean, List<String>) -> Unit {
    /**
     * On success the LPN chain runs; the inner success check is never true, so failure always
     * reloads units and trims SNs.
     */
    override fun invoke(completeSuccess: Boolean, checked: List<String>) {
        if (completeSuccess) {
            lpnReceiptF.checkCollectLpn(LpnReceiptFTryCompleteCollectSn1_3_1(lpnReceiptF, dat))
        } else {
            if (completeSuccess) {
                lpnReceiptF.checkCollectLpn(LpnReceiptFTryCompleteCollectSn1_3_2(lpnReceiptF, dat))
            } else {
                Dats.unitsAt(
                    lpnReceiptF,
                    ReceiptF.toReceipt?.warehouseSkuId,
                    LpnReceiptFTryCompleteCollectSn1_3_3(lpnReceiptF, checked)
                )
            }
        }
    }
}
