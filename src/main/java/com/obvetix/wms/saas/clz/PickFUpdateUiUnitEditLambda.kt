/*
 * Edit callback that limits numeric input by unit, typeNum for unit code EA and
 * typeNumWithoutDecimal otherwise.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class PickFUpdateUiUnitEditLambda(
    private val u: SkuUnitData,
) :(EditImpl)->Unit{

    override fun invoke(p1: EditImpl) {
        if (u.unitCode == "EA") {
            p1.typeNum()
        } else {
            p1.typeNumWithoutDecimal()
        }
    }
}
