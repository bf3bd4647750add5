/*
 * Turns a successful company response into a list of two-key maps for func. A null body, a code
 * other than "0" or a failure only shows a message through the optional BaseF.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.CompanyEntity

class CompanyCallback(val f: BaseF?, val func: (List<Map<String, String>>) -> Unit) : Callback<CompanyEntity>() {

    override fun onComplete(t: CompanyEntity?, responseMsg: String) {
        if (t == null) f?.showMsg(responseMsg)
        else {
            if (t.code != "0") f?.showMsg(t.message, responseMsg)
            else {
                val l = mutableListOf<Map<String, String>>()
                t.data?.forEach {
                    val map = mutableMapOf<String, String>()
                    l.add(map)
                    // Each row keeps only a renamed name and its id, and a missing source key
                    // becomes an empty string. For example, a row holding only id=7 yields a name
                    // of "" and id=7.
                    map.put("warehouseCompany-company-name", it["wmsWarehouseCompany-wmsWarehouseCompany1-name"] ?: "")
                    map.put("id", it["id"] ?: "")
                }
                func(l)
            }
        }
    }

    override fun onFailed(msg: String) {
        f?.showMsg(msg)
    }
}
