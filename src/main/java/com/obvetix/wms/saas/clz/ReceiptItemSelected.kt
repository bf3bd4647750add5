/*
 * Handles a click on a template list item. It maps the clicked index through the list's selection,
 * resets the default unit to EA, sets the click flag and opens that receipt detail.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

/**
 *
 * 模板清单的item点击
 */
class ReceiptItemSelected(private val vList: IWidget, private val f: ReceiptF, private val tmp: List<ReceiptEntity.DataBean.ReceiptDetailsBean>) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        val pos = (vList as ListImpl).mSelectedAt(p1)
        ReceiptF.defaultUnitCode = "EA"
        ReceiptF._click = true
        f.receiptAtDetail(tmp[pos])
    }
}
