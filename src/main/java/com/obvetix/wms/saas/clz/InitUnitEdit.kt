/*
 * Limits an edit to decimal input for unit EA and to whole numbers for all other units.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class InitUnitEdit(
    private val unit: SkuUnitData,

) : (EditImpl) -> Unit {

    override fun invoke(edit: EditImpl) {

        if (unit.unitCode == "EA") edit.typeNum() else edit.typeNumWithoutDecimal()
    }
}
