/*
 * Writes the collected serial quantity into widget and the task's total quantity into the totalQty
 * widget. Both are labelled with the name of the first unit in the list it receives.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal

/**
 * Shows collected SN quantity and total quantity, each labelled with the first unit's name.
 */
internal class PickDistributeFShowCollectedAndTotalQtyLambda(val widget: IWidget, val f: PickDistributeF) :
    (List<SkuUnitData>) -> Unit {
    override fun invoke(it: List<SkuUnitData>) {
        // A null collected quantity is shown as zero rather than failing.
        val snCollectedQty = f.snCollectedQty ?: BigDecimal.ZERO
        // An empty unit list still renders, with "null" as the unit label.
        widget.setValue("${display(snCollectedQty)} (${it.getOrNull(0)?.unitName})")
       // totalQty is updated only when idAt finds it; the total comes from PickDistributeF.current
       // and shows zero when missing.
       f.idAt("totalQty")?.let { total ->
            val ff= PickDistributeF.current?.detail?.totalQty ?: BigDecimal.ZERO
           total.setValue("${display(ff)} (${it.getOrNull(0)?.unitName})")
        }
    }
}
