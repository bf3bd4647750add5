/*
 * Chooses the final step after the serial-number/tracking-code check. If either is needed, it
 * parks location, LPN and quantity in CartPutAwayF's shared static fields and opens the collect
 * screen. Otherwise it confirms at once.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import java.math.BigDecimal

class ConfirmByChangeLocSnTc(private val loc: String, private val lpn: String?, private val qty: BigDecimal, private val fragment: CartPutAwayF) :
    Function2<Boolean, Boolean, Unit>{
    override fun invoke(sn: Boolean, tc: Boolean) {
        if (sn || tc) {
            CartPutAwayF._loc = loc
            CartPutAwayF._lpn = lpn
            CartPutAwayF._qty = qty
            fragment.startTo(BaseFragmentV1.COLLECT_SN)
            return
        }
        fragment.doRealConfirmByChangeLoc(loc, lpn, qty)
    }
}
