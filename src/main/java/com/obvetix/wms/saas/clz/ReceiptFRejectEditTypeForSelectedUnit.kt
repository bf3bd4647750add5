/*
 * Sets the quantity editor's input mode from one chosen unit; ReceiptFRejectUnitSelected passes it
 * to editAt("edit_qty") after a spinner pick.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

/**
 * Decimal entry is allowed only when the selected unit's code is "EA".
 */
class ReceiptFRejectEditTypeForSelectedUnit(private val unit: SkuUnitData): (EditImpl) -> Unit{
    override fun invoke(it: EditImpl) {
        if(unit.unitCode == "EA")
            it.typeNum()
        else
            it.typeNumWithoutDecimal()
    }

}
