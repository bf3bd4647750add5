/*
 * Runs after the LPN step of a change-location confirm. It clears both confirm inputs and rejects
 * the original location when no LPN is given. It then either confirms directly or first checks
 * whether serial numbers or tracking codes must be collected.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant
import java.math.BigDecimal

class ConfirmByChangeLocCheck(private val fragment: CartPutAwayF, private val loc: String, private val qty: BigDecimal) : (String?) -> Unit {
    override fun invoke(lpn: String?) {
        fragment.idAt("confirm_loc")?.setValue("")
        fragment.idAt("confirm_lpn")?.setValue("")
        // The location comparison ignores case, so "a01" matches "A01".
        if (loc.equals(CartPutAwayF.current?.detail?.toLocCode, ignoreCase = true) && lpn.isNullOrEmpty()) {
            fragment.showMsg(Translate.translate(Constant.TrasnKey.RF_THELOC_AND_THELPN_CANT_SAME_TO_ORIGIN))
            return
        }
        // compareTo ignores scale, so a qty of 5.00 against a total of 5 counts as full and skips
        // the serial-number/tracking-code check.
        if (qty.compareTo(CartPutAwayF.current?.detail?.totalQty!!) == 0) {
            fragment.doRealConfirmByChangeLoc(loc, lpn, qty)
            return
        }
        fragment.checkCollectSnOrTrackingCode(CartPutAwayF.current?.detail?.warehouseSkuId, ConfirmByChangeLocSnTc(loc, lpn, qty, fragment))
    }
}
