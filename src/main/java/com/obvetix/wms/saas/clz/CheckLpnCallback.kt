/*
 * Handles the reply to an LPN check. A null body or an error entity only shows a message. A clean
 * reply stores the LPN and moves on to receipt_sku.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.BaseEntity

class CheckLpnCallback(private val fragment: MixReceiptF, private val lpn: String) : Callback<BaseEntity>() {
    override fun onComplete(t: BaseEntity?, responseMsg: String) {
        if (t == null) {
            fragment.showMsg(responseMsg)
        } else {
            if (t.error()) {
                fragment.showMsg(t._msg(), responseMsg)
            } else {
                // The shared LPN is set before startTo, so it is already in place when the next
                // screen opens.
                MixReceiptF.lpn = lpn
                fragment.startTo("receipt_sku")
            }
        }
    }

    override fun onFailed(msg: String) {
        fragment.showMsg(msg)
    }
}
