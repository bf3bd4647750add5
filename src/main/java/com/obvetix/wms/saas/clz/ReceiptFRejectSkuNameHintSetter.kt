/*
 * Edit-widget initializer for the reject pages; the hint is copied once when invoked, so it does
 * not follow later changes to data.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

/**
 * Edit-widget initializer that shows the detail line's SKU name as the input hint.
 */
class ReceiptFRejectSkuNameHintSetter(private val data: ReceiptEntity.DataBean.ReceiptDetailsBean):(EditImpl) -> Unit{
    override fun invoke(widget: EditImpl) {
        widget.hint = data.skuName
    }
}
