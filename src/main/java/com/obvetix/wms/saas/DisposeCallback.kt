/*
 * Loads disposal codes from a global-settings response into the shared Dats.disposeCodes list and
 * passes that list to func. For an error code it shows the server message, or the raw response
 * text when that message is null or empty.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.Disposal
import com.obvetix.wms.saas.entity.DisposalDataValue

class DisposeCallback(val f: BaseF?, val func: (List<DisposalDataValue>) -> Unit) : Callback<Disposal>() {
    override fun onComplete(t: Disposal?, responseMsg: String) {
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
                // The list is emptied before the search. If no non-null entry has globalSet
                // DISPOSAL_CODE, the list stays empty and func is never called; only the first
                // match is used.
                Dats.disposeCodes.clear()
                t.data?.forEach {
                    if (it != null && it.globalSet == "DISPOSAL_CODE") {
                        it.values?.forEach {
                            if (it != null) Dats.disposeCodes.add(it)
                        }
                        func(Dats.disposeCodes)
                        return
                    }
                }
            }
        }
    }

    override fun onFailed(msg: String) {
        f?.showMsg(msg)
    }
}
