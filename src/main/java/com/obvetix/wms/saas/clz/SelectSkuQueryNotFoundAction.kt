/*
 * Not-found callback for the query, showing the same message as SelectSkuNotFoundAction.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant

class SelectSkuQueryNotFoundAction(private val cycleF: CycleF) : ()-> Unit {
    override fun invoke() {
        cycleF.showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_ITEM_BY_CODE_AT_CYCLE))
    }
}
