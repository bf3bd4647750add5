/*
 * Enter-key listener that calls the fragment's askApi2ConfirmWithLpn on every press.
 */
package com.obvetix.wms.saas.clz

class CartPutAwayFConfirmWithLpnEnterListener(private val fragment: CartPutAwayF) : Function0<Unit> {
    override fun invoke() {
        fragment.askApi2ConfirmWithLpn()
    }
}
