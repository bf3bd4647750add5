/*
 * Sets an edit's numeric input type from a unit's code.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

internal class PickDistributeFSelectedUnitQtyInputTypeLambda(val u: SkuUnitData) : (EditImpl) -> Unit {
    override fun invoke(it: EditImpl) {
        // Same rule as on first display: decimals only for "EA".
        if (u.unitCode == "EA") {
            it.typeNum()
        } else {
            it.typeNumWithoutDecimal()
        }
    }
}
