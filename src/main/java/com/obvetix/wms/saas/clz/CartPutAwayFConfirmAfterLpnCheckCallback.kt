/*
 * Callback that, whenever it is invoked, hands control to the fragment's confirmByChangeLoc step.
 */
package com.obvetix.wms.saas.clz

class CartPutAwayFConfirmAfterLpnCheckCallback(private val fragment: CartPutAwayF) : Function1<String?, Unit> {
    override fun invoke(it: String?) {
        // The entered value is ignored; any trigger confirms by location change.
        fragment.confirmByChangeLoc()
    }
}
