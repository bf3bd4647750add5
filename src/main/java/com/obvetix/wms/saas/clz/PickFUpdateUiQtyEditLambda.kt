/*
 * Sets up the pick-quantity edit for a chosen unit and tidies its current text.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class PickFUpdateUiQtyEditLambda(
    private val u: SkuUnitData
) :(EditImpl)->Unit{

    override fun invoke(p1: EditImpl) {
        // Unit code EA uses typeNum; every other unit code uses typeNumWithoutDecimal.
        if (u.unitCode == "EA") {
            p1.typeNum()
        } else {
            p1.typeNumWithoutDecimal()
        }
        // The trimmed text is written back and the cursor placed after it.
        val valueAfter = p1.valueAsString().trim()
        p1.setValue(valueAfter)
        p1.setSelection(valueAfter.length)
    }
}
