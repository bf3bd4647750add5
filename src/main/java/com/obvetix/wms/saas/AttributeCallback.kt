/*
 * Handles an attribute-template response. A null body or a code other than "0" only shows a
 * message through the optional BaseF; a successful response is passed on to func.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.AttributeTemplete

class AttributeCallback(val f: BaseF?, val warehousSkuId: String, val func: (AttributeTemplete) -> Unit) : Callback<AttributeTemplete>() {

    override fun onComplete(t: AttributeTemplete?, responseMsg: String) {
        if (t == null) f?.showMsg(responseMsg)
        else {
            if (t.code != "0") f?.showMsg(t.message, responseMsg)
            else {
                // Only templates with non-empty data are cached under warehousSkuId, but func
                // still receives templates whose data is null or empty.
                if (t.data?.isNotEmpty() == true) Dats.attributeCache.put(warehousSkuId, t)
                func(t)
            }
        }
    }

    override fun onFailed(msg: String) {
        f?.showMsg(msg)
    }
}
