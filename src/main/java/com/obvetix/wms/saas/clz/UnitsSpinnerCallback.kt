/*
 * Fills the aggregation_receipt_units spinner with unit names, wires SpilteUnitSelected for later
 * picks, and preselects the first CS unit, copying its name into ReceiptF.spilteUnit.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class UnitsSpinnerCallback(private val receiptF: ReceiptF) : (List<SkuUnitData>)->Unit  {

    override fun invoke(units: List<SkuUnitData>) {
        val widget: IWidget = receiptF.idAt("aggregation_receipt_units") ?: return
        // A missing widget, or one of another type, leaves both the spinner and spilteUnit
        // unchanged.
        if (widget !is SpinnerImpl) {
            return
        }
        val names = units.map { it.unitName ?: "" }
        widget.setOnSelectListener(SpilteUnitSelected(units, receiptF))
        widget.setValue(names)
        // the first unit with code "CS" becomes the selected split unit
        units.firstOrNull { it.unitCode == "CS" }?.let {
            widget.setSelected(it.unitName)
            ReceiptF.spilteUnit = it.unitName
        }
    }


}
