/*
 * Uses the same unit-code rule as ReplishFPickQtyAdaptToSelectedUnit but only switches the input
 * mode, leaving the field's text as it is.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

/**
 * Sets the numeric input mode: only unit code "EA" allows decimals.
 */
class ReplishFPickQtyInputTypeForUnit(private val u: SkuUnitData) : Function1<EditImpl, Unit> {
    override fun invoke(edit: EditImpl) {
        if (u.unitCode == "EA") {
            edit.typeNum()
        } else {
            edit.typeNumWithoutDecimal()
        }
    }
}
