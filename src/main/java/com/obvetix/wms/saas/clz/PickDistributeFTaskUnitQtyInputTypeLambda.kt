/*
 * Used when the spinner preselects the task's unit; sets the edit's numeric input type from that
 * unit's code.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

internal class PickDistributeFTaskUnitQtyInputTypeLambda(val u: SkuUnitData) : (EditImpl) -> Unit {
    override fun invoke(it: EditImpl) {
        // Only the "EA" unit accepts decimals; every other unit is limited to whole numbers.
        if (u.unitCode == "EA") {
            it.typeNum()
        } else {
            it.typeNumWithoutDecimal()
        }
    }
}
