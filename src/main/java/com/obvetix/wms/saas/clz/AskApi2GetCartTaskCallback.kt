/*
 * Handles the cart task response. A null result or a code other than "0" shows a message.
 * Otherwise the data is kept in PutAwayF's shared static task and the fragment opens the put-away
 * task screen.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.putaway.CartPutAway
import com.obvetix.wms.saas.entity.putaway.PutAwayData

class AskApi2GetCartTaskCallback(private val fragment: CartPutAwayF) : Callback<CartPutAway>() {
    override fun onComplete(t: CartPutAway?, responseMsg: String) {
        if (t == null) {
            fragment.showMsg(responseMsg)
            return
        }
        if (t.code != "0") {
            fragment.showMsg(t.message, responseMsg)
            return
        }
        // Reference container IDs are recorded before the empty-details check, so they are kept
        // even when no navigation follows.
        fragment.addReferenceContId(t.data)
        PutAwayF.putAwayTask = PutAwayData(t.data, null)
        if (PutAwayF.putAwayTask?.details.isNullOrEmpty()) {
            fragment.showMsg(responseMsg)
            return
        }
        fragment.startTo(PutAwayF.PUTAWAY_TASK)
    }

    override fun onFailed(msg: String) {
        fragment.showMsg(msg)
    }
}
