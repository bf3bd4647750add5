/*
 * Handles the confirm-pick response. A nonzero code shows the error and refreshes serial numbers
 * for the current SKU. Code 0 queries the next pick for the current task code.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.entity.ListStringEntity

class ConfirmWavePickCallback(private val f: ReplishF, private val then: ((Boolean) -> Unit)? = null) : Callback<ListStringEntity>() {
    override fun onComplete(t: ListStringEntity?, responseMsg: String) {
        t ?: return f.showMsg(responseMsg)
        if (t.code != 0) {
            f.showMsg(t._msg(), responseMsg)
            f.snWhole(ReplishF.current?.detail?.warehouseSkuId ?: "", if (then == null) ConfirmWavePickReloadSns(t, f) else ConfirmWavePickAndThenReloadSns(t, f), Util.Func.NOTHING)
            return
        }
        // When then is set, the AndThen helpers report the outcome to the caller instead of
        // navigating themselves.
        f.askApi2QueryNextPick(ReplishF.current?.detail?.taskCode ?: "", if (then == null) ConfirmWavePickNext(f) else ConfirmWavePickAndThenNext(f, then))
    }

    override fun onFailed(msg: String) {
        f.showMsg(msg)
    }
}
