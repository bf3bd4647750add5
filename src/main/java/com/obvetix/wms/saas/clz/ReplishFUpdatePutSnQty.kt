/*
 * Shows a pick task's serial-collection progress as "collected / total", appending the EA unit
 * name when the SKU's units include one.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.pick.PickTaskData

class ReplishFUpdatePutSnQty(private val widget: IWidget, private val fragment: ReplishF, private val current: PickTaskData?): (List<SkuUnitData>) -> Unit {
    override fun invoke(units: List<SkuUnitData>) {
        var find = false
        for (u in units) {
            if (u.unitCode == "EA") {
                find = true
                // Only the first EA unit is used, and a null collected count shows as "0".
                val qty = (fragment.snCollectedQty?.display() ?: "0") + " / " + (current?.detail?.totalQty?.display()) + " (${u.unitName})"
                widget.setValue(qty)
                break
            }
        }
        // With no EA unit, the text is the same but has no unit suffix.
        if (!find) {
            val qty = (fragment.snCollectedQty?.display() ?: "0") + " / " + (current?.detail?.totalQty?.display())
            widget.setValue(qty)
        }
    }
}
