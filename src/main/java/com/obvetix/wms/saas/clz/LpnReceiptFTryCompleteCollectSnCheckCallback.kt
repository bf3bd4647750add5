/*
 * Decides what follows an attempt to complete SN collection on the LPN receipt page. Success
 * starts the confirm-and-put-away chain through checkCollectLpn, while failure reloads the SKU's
 * units so the checked serials can be trimmed against them.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.Dats

internal class LpnReceiptFTryCompleteCollectSnCheckCallback(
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
            lpnReceiptF.checkCollectLpn(LpnReceiptFTryCompleteCollectSnLpnConfirmAction(lpnReceiptF, dat))
        } else {
            if (completeSuccess) {
                lpnReceiptF.checkCollectLpn(LpnReceiptFTryCompleteCollectSnNormalConfirmAction(lpnReceiptF, dat))
            } else {
                // A null toReceipt passes a null warehouse SKU id to Dats.unitsAt.
                Dats.unitsAt(
                    lpnReceiptF,
                    ReceiptF.toReceipt?.warehouseSkuId,
                    LpnReceiptFTryCompleteCollectSnUnitsTrimAction(lpnReceiptF, checked)
                )
            }
        }
    }
}
