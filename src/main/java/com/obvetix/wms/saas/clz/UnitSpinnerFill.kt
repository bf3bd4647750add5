/*
 * Fills the split unit spinner with unit names and attaches its select listener; nothing happens
 * if the widget is missing or not a spinner.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class UnitSpinnerFill(private val receipt: ReceiptF):(List<SkuUnitData>)->Unit{
    override fun invoke(units: List<SkuUnitData>) {
        val spinnerUnit = receipt.idAt("aggregation_receipt_units")?: return
        if(spinnerUnit is SpinnerImpl){
            val l = ArrayList<String>()
            units.forEach { l.add(it.unitName?:"") }
            spinnerUnit.setValue(l)
            spinnerUnit.setOnSelectListener(ReceiptFSpilteUnitSelectListener)

            // The first unit coded "CS" is preselected and stored as the split unit; without one,
            // no selection is made.
            val cs = units.firstOrNull { it.unitCode == "CS" } ?: return
            spinnerUnit.setSelected(cs.unitName)
            ReceiptF.spilteUnit = cs.unitName
        }

    }
}
