/*
 * Sets up the pickQty edit for a chosen unit.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class InitPickQtyEdit(
    private val unit: SkuUnitData,

) : (EditImpl) -> Unit {

    override fun invoke(edit: EditImpl) {

        // Only EA accepts decimals; every other unit takes whole numbers.
        if (unit.unitCode == "EA") edit.typeNum() else edit.typeNumWithoutDecimal()

        // Writes back the trimmed value and puts the cursor at its end.
        edit.valueAsString().trim().apply {

            edit.setValue(this)

            edit.setSelection(this.length)

        }
    }
}
