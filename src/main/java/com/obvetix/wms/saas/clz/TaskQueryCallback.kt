/*
 * Unwraps a pick-task query response. func runs only for a non-null result whose code is "0". A
 * null result, any other code, or a transport failure shows a message, unless ignoreError is set,
 * in which case each of these paths is silent.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.pick.PickTaskEntity

internal class TaskQueryCallback(private val ignoreError: Boolean,
                                 private val distributeF: PickDistributeF,
                                 private val func: (PickTaskEntity) -> Unit) : Callback<PickTaskEntity>() {

    override fun onComplete(t: PickTaskEntity?, responseMsg: String) {
        if (t == null) {
            if (!ignoreError) distributeF.showMsg(responseMsg)
            return
        }
        if (t.code != "0") {
            if (!ignoreError) distributeF.showMsg(t.message, responseMsg)
        } else {
            func(t)
        }
    }

    override fun onFailed(msg: String) {
        if (!ignoreError) distributeF.showMsg(msg)
    }
}
