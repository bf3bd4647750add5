/*
 * Fills the unit spinner with unit names and selects the default unit, or the first unit when no
 * default code is set, then sets edit_qty's input type to suit that choice.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.SkuUnitData

/**
 * 收货流程中的 Units 加载完成后，把单位填入下拉框, 并按默认单位编码选中对应单位。
 */
class SpinnerUnitsLoaded(
    private val spinner: IWidget,
    private val receipt: MixReceiptF,
) : (List<SkuUnitData>) -> Unit {
    override fun invoke(units: List<SkuUnitData>) {
        (spinner as SpinnerImpl).setValue(units.map { it.unitName ?: "" })
        if (ReceiptF.defaultUnitCode.isNullOrEmpty()) {
            // With an empty list the selection is null, and UnitNumTyper falls back to
            // integer-only input.
            spinner.setSelected(units.getOrNull(0)?.unitName)
            receipt.editAt("edit_qty", UnitNumTyper(units))
        } else {
            units.forEach {
                if (it.unitCode == ReceiptF.defaultUnitCode) {
                    spinner.setSelected(it.unitName)
                    receipt.editAt("edit_qty", ItemNumTyper(it))
                    // The loop stops at the first matching code; if no unit matches, nothing is
                    // selected and edit_qty keeps its input type.
                    return
                }
            }
        }
    }
}
