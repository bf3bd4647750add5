/*
 * Handles the change-location confirm response. Failures show a message. Success shows a notice,
 * pops back to the put-away task screen and broadcasts the result with the cart code.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.putaway.OverridePutAway

class DoRealConfirmCallback(private val fragment: CartPutAwayF, private val cartCode: String) : Callback<OverridePutAway>() {
    override fun onComplete(t: OverridePutAway?, responseMsg: String) {
        if (t == null) {
            fragment.showMsg(responseMsg)
            return
        }
        if (t.code != "0") {
            fragment.showMsg(t.message, responseMsg)
            return
        }
        fragment.showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
        (fragment.activity as BaseActivity).popTo(PutAwayF.PUTAWAY_TASK)
        // The cart code is stamped onto the returned detail before notifying, so listeners receive
        // it.
        t.data?.detail?.let {
            it.cartCode = cartCode
        }
        // A null data is replaced by a plain object so the event still fires.
        CartPutAwayF.bus.notify(CartPutAwayF.EVENT_OVERRIDE_COMPLETE, t.data ?: Any(), cartCode)
    }

    override fun onFailed(msg: String) {
        fragment.showMsg(msg)
    }
}
