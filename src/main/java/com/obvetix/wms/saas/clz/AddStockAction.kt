/*
 * Gates the add-stock flow: a company and a SKU must already be set on the shared CycleF state
 * before the quantity prompt opens.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant

class AddStockAction(private val cycleF: CycleF) : ()-> Unit {
    override fun invoke() {
        // Company is checked first, so with both missing only the company message shows.
        if (CycleF.companyId.isNullOrEmpty()) cycleF.showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_COMPANY))
        else if (CycleF.skuId.isNullOrEmpty()) cycleF.showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_INPUT_SKU))
        else cycleF.getAddStockQty(false, AddStockQtyCallback(cycleF))
    }
}
