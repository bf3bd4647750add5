/*
 * Takes the chosen location and passes it, with the quantity, into an LPN check whose result goes
 * to ConfirmByChangeLocCheck.
 */
package com.obvetix.wms.saas.clz

import java.math.BigDecimal

class ConfirmByChangeLocLoc(private val fragment: CartPutAwayF, private val qty: BigDecimal) : (String) -> Unit {
    override fun invoke(loc: String) {
        fragment.checkLpn(false, ConfirmByChangeLocCheck(fragment, loc, qty))
    }
}
