/*
 * Handles the attribute-template response for the mix-receipt screen: it keeps the non-null
 * templates on ReceiptF and hides the confirm-and-close-container control if any template is
 * required; every other outcome just shows a message.
 */
package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.AttributeTemplete

class AttributeTemplateCallback(private val fragment: MixReceiptF) :
    Callback<AttributeTemplete>() {
    override fun onComplete(t: AttributeTemplete?, responseMsg: String) {
        if (t == null) {
            fragment.showMsg(responseMsg)
        } else if (t.code == "0") { //OK
            ReceiptF.attributeTempletes = t.data?.filterNotNull()
            //关闭容器时，如果有必填的属性，屏蔽confirmation and close container
            var ignore = true
            // return@forEach only skips to the next element and does not leave the loop; ignore
            // ends false once any entry's required is "YES".
            ReceiptF.attributeTempletes?.forEach {
                if ("YES" == it.required) {
                    ignore = false
                    return@forEach
                }
            }
            if (!ignore) {
                fragment.idAt("confirmAndCloseContainer")?.let {
                    it.changeVisibility(View.GONE)
                }
            }
        } else {
            fragment.showMsg(t.message.let { if (it.isNullOrEmpty()) responseMsg else it })
        }
    }

    override fun onFailed(msg: String) {
        fragment.showMsg(msg)
    }
}
