/*
 * Opens the receipt detail at the clicked list position after resetting the default unit to EA and
 * flagging the click.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

class ReceiptListClickCallback(
    private val vList: IWidget?,
    private val receiptF: ReceiptF,
    private val tmp: MutableList<ReceiptEntity.DataBean.ReceiptDetailsBean>
) : (Int)->Unit {

    override fun invoke(index: Int) {
        val pos = (vList as ListImpl).mSelectedAt(index)
        ReceiptF.defaultUnitCode = "EA" // 切换psku默认单位为EA
        // UnitsQtyCallback clears this flag after it scales the quantity.
        ReceiptF._click = true
        receiptF.receiptAtDetail(tmp[pos])
    }
}
