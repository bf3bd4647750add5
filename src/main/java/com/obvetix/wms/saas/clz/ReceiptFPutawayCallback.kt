/*
 * Handles the quick put-away response. Failures and error entities only show a message, while
 * success drops the head of ReceiptF.toPutAwayDats and refreshes the put-away screen.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.BaseEntity

/**
 * RF快速上架
 */
class ReceiptFPutawayCallback(
    private val receipt: ReceiptF
): Callback<BaseEntity>() {
    override fun onComplete(t: BaseEntity?, responseMsg: String) {
        if (t == null) {
            receipt.showMsg(responseMsg)
        } else {
            if (t.error()) {
                receipt.showMsg(t._msg(), responseMsg)
            } else {
                // Relies on the container just sent being first in the queue.
                ReceiptF.toPutAwayDats.removeFirstOrNull()
                receipt.showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                receipt.updatePutAwayUi()
            }
        }
    }

    override fun onFailed(msg: String) {
        receipt.showMsg(msg)
    }
}
