/*
 * Handles the result of the receipt-container request: a missing body or a non-zero code shows a
 * message, while success clears the shared receipt data and loads config before the receipt is
 * queried again.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.entity.BaseEntity

class LpnReceiptFReceiptContainerCallback(private val fragment: LpnReceiptF) :
    Callback<BaseEntity>() {
    override fun onComplete(t: BaseEntity?, responseMsg: String) {
        if (t == null) {
            fragment.showMsg(responseMsg);
        } else if (t.code != 0) {
            fragment.showMsg(t._msg(), responseMsg);
        } else {
            ReceiptF._receiptDas.clear();
            Dats.config(fragment, LpnReceiptFReceiptContainerComplete(fragment));
        }
    }

    override fun onFailed(msg: String) {
        fragment.showMsg(msg);
    }
}
