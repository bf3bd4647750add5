/*
 * Edit initializer that ReplishFPickUnitSelectListener runs after a unit pick. It switches decimal
 * entry by unit code and writes the current text back trimmed.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

/**
 * Applied after a unit change, so the pick quantity field matches the new unit.
 */
class ReplishFPickQtyAdaptToSelectedUnit(private val u: SkuUnitData): Function1<EditImpl, Unit> {
    override fun invoke(edit: EditImpl) {
        // Only unit code "EA" allows decimals.
        if (u.unitCode == "EA") {
            edit.typeNum()
        } else {
            edit.typeNumWithoutDecimal()
        }
        // Trimming and moving the cursor to the end keeps typing from resuming mid-value.
        val str = edit.valueAsString().trim()
        edit.setValue(str)
        edit.setSelection(str.length)
    }

}
