/*
 * Handles the put-away confirm response. A null body or an error only shows a message. Success
 * shows a translated notice, drops the head of the scanned list, and asks the fragment for its id
 * set, which ConfirmPutawaySnHandler handles with this callback.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.BaseEntity

class ConfirmPutawayCallback(
    private val fragment: LpnBatchReceiptF,
) : Callback<BaseEntity>() {

    override fun onComplete(t: BaseEntity?, responseMsg: String) {
        if (t == null) {
            fragment.showMsg(responseMsg)
            return
        }
        if (t.error()) {
            fragment.showMsg(t._msg(), responseMsg)
            return
        }
        fragment.showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
        // An empty list is left unchanged.
        LpnBatchReceiptF._scanded.removeFirstOrNull()
        fragment.ids(ConfirmPutawaySnHandler(fragment, this))
    }

    override fun onFailed(msg: String) {
        fragment.showMsg(msg)
    }
}
