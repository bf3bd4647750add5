/*
 * Replaces the shared Dats.receiptPlatform list with the non-null entries of a successful platform
 * query and passes that list to func. For a code other than "0" it shows the server message, or
 * the raw response text when that message is null or empty.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.receipt.PlatformQueryData
import com.obvetix.wms.saas.entity.receipt.PlatformQueryEntity

class ReceiptPlatformCallback(val f: BaseF?, val func: (List<PlatformQueryData>) -> Unit) : Callback<PlatformQueryEntity>() {
    override fun onComplete(t: PlatformQueryEntity?, responseMsg: String) {
        if (t == null) {
            f?.showMsg(msg = responseMsg)
        } else {
            if (t.code != "0") {
                if (t.message.isNullOrEmpty()) {
                    f?.showMsg(responseMsg)
                } else {
                    f?.showMsg(t.message)
                }
            } else {
                // Clearing first means that a successful response with null data leaves the list
                // empty, while func is still called with it.
                Dats.receiptPlatform.clear()
                t.data?.forEach {
                    if (it != null) Dats.receiptPlatform.add(it)
                }
                func(Dats.receiptPlatform)
            }
        }
    }

    override fun onFailed(msg: String) {
        f?.showMsg(msg)
    }
}
