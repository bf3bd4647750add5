/*
 * Shows the collected quantity from CycleF beside the EA unit's name, but only if the given units
 * include an EA unit.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal

class UpdateSnQtyAction(private val widget: IWidget, private val f: CycleF) : Function1<List<SkuUnitData>, Unit> {
    override fun invoke(data: List<SkuUnitData>) {
        for (v in data) {
            if (v.unitCode == "EA") {
                // Only the first EA unit is used; a null snCollectedQty shows as zero, e.g. "0
                // Each".
                val s = display(f.snCollectedQty ?: BigDecimal.ZERO)
                widget.setValue("$s ${v.unitName}")
                break
            }
        }

    }

}
