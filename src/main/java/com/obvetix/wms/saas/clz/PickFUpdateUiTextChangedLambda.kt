/*
 * Shows the entered quantity, multiplied by the current unit's unitQty, in displayWidget with the
 * first unit's name appended. Empty or zero input clears the display, and unparseable input clears
 * the edit and shows an error.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal

class PickFUpdateUiTextChangedLambda(
    private val edit: EditImpl,
    private val displayWidget: IWidget,
    private val units: List<SkuUnitData>,
    private val f: PickF
) :(String)->Unit{

    override fun invoke(p1: String) {
        // The edit's own value is read, not the listener argument.
        val value = edit.valueAsString().trim()

        if (value.isEmpty()) {
            // 空输入直接清空展示内容
            displayWidget.setValue("")
            return
        }

        if (value == "0") {
            // 0 不显示转换结果
            displayWidget.setValue("")
            return
        }

        try {
            var bd = BigDecimal(value)
            var find = false
            for (u in units) {
                if (u.unitCode == f.currentUnit) {
                    // Example: 3 entered with a unitQty of 12 shows 36 followed by the first
                    // unit's name; a null unitQty counts as one.
                    bd = bd.multiply(u.unitQty ?: BigDecimal.ONE)
                    displayWidget.setValue(display(bd) +" ( "+units.getOrNull(0)?.unitName + " )")
                    find = true
                    break
                }
            }
            // With no unit matching f.currentUnit, the number is shown unconverted and without a
            // unit name.
            if (!find) {
                displayWidget.setValue(display(bd))
            }
        } catch (e: Exception) {
            edit.setValue("") //非法输入直接清空即可
            f.showMsg(Translate.translate(Constant.TrasnKey.RF_ILLEGAL_INPUT))
        }
    }
}
