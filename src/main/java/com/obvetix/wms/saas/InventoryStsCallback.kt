/*
 * Refreshes the shared Dats.inventorySts list from data.objects of a successful response and
 * passes that list to func. For a code other than "0" it shows the server message, or the raw
 * response text when that message is null or empty.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.InventorySts
import com.obvetix.wms.saas.entity.InventoryStsDataObject

class InventoryStsCallback(val f: BaseF?, val func: (List<InventoryStsDataObject>) -> Unit) : Callback<InventorySts>() {
    override fun onComplete(t: InventorySts?, responseMsg: String) {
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
                // As in the other callbacks, the shared list is cleared first, so repeated
                // successful responses replace its contents.
                Dats.inventorySts.clear()
                t.data?.objects?.forEach {
                    // Null objects are skipped. If data or objects is null, the list stays empty
                    // and func is still called with it.
                    if (it != null) Dats.inventorySts.add(it)
                }
                func(Dats.inventorySts)
            }
        }
    }

    override fun onFailed(msg: String) {
        f?.showMsg(msg)
    }
}
