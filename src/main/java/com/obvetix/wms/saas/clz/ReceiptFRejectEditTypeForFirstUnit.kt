/*
 * Picks the quantity editor's input mode from the first unit of a SKU's unit list;
 * ReceiptFRejectUnitSpinnerFill applies it when the detail line has no saved unit name.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class ReceiptFRejectEditTypeForFirstUnit(private val units: List<SkuUnitData>) : (EditImpl) -> Unit {
    override fun invoke(it: EditImpl) {
        // Only "EA" as the first unit allows decimal entry; any other code, or an empty list, gets
        // whole numbers only.
        if(units.getOrNull(0)?.unitCode == "EA")
            it.typeNum()
        else
            it.typeNumWithoutDecimal()
    }
}
