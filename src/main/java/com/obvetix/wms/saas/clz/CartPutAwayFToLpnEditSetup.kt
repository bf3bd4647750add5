/*
 * Prepares the LPN edit field by giving it focus and wiring its Enter key to the confirm-with-LPN
 * listener bound to the same fragment.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

class CartPutAwayFToLpnEditSetup(private val fragment: CartPutAwayF) : Function1<EditImpl, Unit> {
    override fun invoke(it: EditImpl) {
        // Focus is taken before the enter listener is set, so the next scan goes straight to this
        // field.
        it.requestFocus()
        it.setOnEnterListener(CartPutAwayFConfirmWithLpnEnterListener(fragment))
    }
}
