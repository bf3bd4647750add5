/*
 * Sets the quantity edit field's input mode from a unit: typeNum for unit code "EA",
 * typeNumWithoutDecimal for every other code, including null.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class EditQtyTypeSetup(private val unit: SkuUnitData) : (EditImpl) -> Unit {
    override fun invoke(editImpl: EditImpl) {
        if (unit.unitCode == "EA") {
            editImpl.typeNum()
        } else {
            editImpl.typeNumWithoutDecimal()
        }
    }
}
