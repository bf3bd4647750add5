/*
 * Shows serial-collection progress as "collected / total", reading the total from the shared
 * ReplishF.current task rather than a passed-in one, and appending the EA unit name if there is
 * one.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.entity.SkuUnitData

class ReplishFUpdateSnQty(private val widget: IWidget, private val fragment: ReplishF): (List<SkuUnitData>) -> Unit {
    override fun invoke(units: List<SkuUnitData>) {
        var find = false
        for (u in units) {
            if (u.unitCode == "EA") {
                find = true
                // A null collected count shows as "0", and only the first EA unit is used.
                val qty = (fragment.snCollectedQty?.display() ?: "0") + " / " + (ReplishF.current?.detail?.totalQty?.display()) + " (${u.unitName})"
                widget.setValue(qty)
                break
            }
        }
        if (!find) {
            val qty = (fragment.snCollectedQty?.display() ?: "0") + " / " + (ReplishF.current?.detail?.totalQty?.display())
            widget.setValue(qty)
        }
    }
}
