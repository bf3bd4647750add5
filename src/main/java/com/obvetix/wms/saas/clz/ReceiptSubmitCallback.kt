/*
 * Handles the receipt submit response. A null result, an error entity or a failed request shows a
 * message, while success shows the translated success text and pops the fragment from its
 * BaseActivity.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.BaseEntity

class ReceiptSubmitCallback(private val fragment: MixReceiptF) :
    Callback<BaseEntity>() {
    override fun onComplete(t: BaseEntity?, responseMsg: String) {
        if (t == null) {
            fragment.showMsg(responseMsg)
        } else if (t.error()) {
            // Passes both the entity's own message and the raw response text to showMsg.
            fragment.showMsg(t._msg(), responseMsg)
        } else {
            fragment.showMsg(
                Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS)
            )
            (fragment.activity as BaseActivity).pop(fragment)
        }
    }

    override fun onFailed(msg: String) {
        fragment.showMsg(msg)
    }
}
