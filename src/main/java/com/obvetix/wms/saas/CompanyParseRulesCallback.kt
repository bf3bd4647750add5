/*
 * Caches the parse rules from a response under the company id and hands them to func. Unlike the
 * sibling callbacks, it does not check the response code.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.SnParseEntity
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

class CompanyParseRulesCallback(val f: BaseF?, val func: (List<ReceiptEntity.DataBean.AttrParserRule>) -> Unit, val companyId: String?) : Callback<SnParseEntity>() {
    override fun onComplete(t: SnParseEntity?, responseMsg: String) {
        if (t == null) {
            f?.showMsg(responseMsg)
        } else {
            // Null rules are dropped, and a null data list is cached as an empty list, so a later
            // lookup still finds an entry for this company.
            var l = t.data?.filterNotNull()
            synchronized(Dats.companyParseRulsCache) {
                Dats.companyParseRulsCache.put(companyId ?: "", l ?: emptyList())
            }
            if (!l.isNullOrEmpty()) {
                func(l ?: emptyList())
            } else {
                func(emptyList())
            }
        }
    }

    override fun onFailed(msg: String) {
        f?.showMsg(msg)
    }
}
