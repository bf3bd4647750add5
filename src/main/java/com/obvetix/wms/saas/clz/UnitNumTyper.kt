/*
 * Sets edit_qty's input type from the first unit in the list; it is used when no default unit code
 * is set.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

/**
 * 按第一个单位设置 edit_qty 的输入类型: EA 可输入小数, 其他仅整数。
 */
class UnitNumTyper(private val units: List<SkuUnitData>) : (EditImpl) -> Unit {
    override fun invoke(editImpl: EditImpl) {
        // An empty list or a null code takes the integer-only branch.
        if (units.getOrNull(0)?.unitCode == "EA") {
            editImpl.typeNum()
        } else {
            editImpl.typeNumWithoutDecimal()
        }
    }
}
