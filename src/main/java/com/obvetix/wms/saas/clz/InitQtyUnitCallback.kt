/*
 * Shows the shared quantity followed by the name of the unit whose code is EA, matched
 * case-insensitively, in the given text widget.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.TextImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class InitQtyUnitCallback(private val widget: IWidget): (List<SkuUnitData>)-> Unit {
    override fun invoke(units: List<SkuUnitData>) {
        // The loop stops at the first EA match; with no EA unit the widget is left unchanged.
        for (u in units) {
            if ("EA".equals(u.unitCode, ignoreCase = true)) {
                (widget as TextImpl).setText("${CycleF._qty?.run { display(this) }} ${u.unitName}")
                break
            }
        }
    }
}
