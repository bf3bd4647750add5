/*
 * Shows the SN-collected quantity in the given widget and the current task's total in the totalQty
 * widget. Both show zero when missing and end with the first unit's name.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal

class PickFUpdateSnIndexLambda(
    private val widget: IWidget,
    private val f: PickF
) : (List<SkuUnitData>)->Unit{

    override fun invoke(p1: List<SkuUnitData>) {
        widget.setValue(display(f.snCollectedQty?:BigDecimal.ZERO) + " (${p1.getOrNull(0)?.unitName})")

        val pickedWidget = f.idAt("totalQty")
        pickedWidget?.setValue(
            display(
                PickF.current?.detail?.totalQty?:BigDecimal.ZERO) + " (${p1.getOrNull(0)?.unitName})")
    }
}
