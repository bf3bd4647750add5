package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.entity.ListStringEntity

/**
 * Handles the wave-pick confirm reply; `then` is passed on to the next-pick query only when the
 * confirm succeeds.
 */
class ConfirmWavePickCallback(private val replish: ReplishF, private val then: (Boolean) -> Unit): Callback<ListStringEntity>() {
    override fun onComplete(t: ListStringEntity?, responseMsg: String) {
        t?.let {
            // A non-zero code shows the message and reopens the whole-SN step for the current
            // task's warehouse SKU.
            if(it.code != 0) {
                replish.showMsg(it._msg(), responseMsg)
                replish.snWhole((ReplishF.current?.detail?.warehouseSkuId?:""), ConfirmWaveSnAction(it, replish), Util.Func.NOTHING)
            } else {
                replish.askApi2QueryNextPick((ReplishF.current?.detail?.taskCode?:""), QueryNextPickAction(replish, then))
            }
        }.orElse {
            replish.showMsg(responseMsg)
        }
    }

    override fun onFailed(msg: String) {
        replish.showMsg(msg)
    }
}
