/*
 * Sets edit_qty's input type from the unit UnitSelected matched to the spinner text: decimals only
 * for unitCode EA, and integers for any other or null code.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

/**
 * 按选中的单位设置 edit_qty 的输入类型: EA 可输入小数, 其他仅整数。
 */
class SelectedUnitNumTyper(private val item: SkuUnitData) : (EditImpl) -> Unit {
    override fun invoke(editImpl: EditImpl) {
        if (item.unitCode == "EA") {
            editImpl.typeNum()
        } else {
            editImpl.typeNumWithoutDecimal()
        }
    }
}
