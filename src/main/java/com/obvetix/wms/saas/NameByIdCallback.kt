/*
 * Passes func the value getOr returns for id from a successful response's data, with "" as its
 * fallback, or "" when data is null. A null body, an error code or a failure only shows a message.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.getOr
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.SkuNameEntity

class NameByIdCallback(val f: BaseF?, val func: (String) -> Unit, val id: String) : Callback<SkuNameEntity>() {

    override fun onComplete(t: SkuNameEntity?, responseMsg: String) {
        if (t == null) f?.showMsg(responseMsg)
        else {
            if (t.code != "0") f?.showMsg(t.message, responseMsg)
            else {
                func(t.data?.getOr(id, "") ?: "")
            }
        }
    }

    override fun onFailed(msg: String) {
        f?.showMsg(msg)
    }
}
