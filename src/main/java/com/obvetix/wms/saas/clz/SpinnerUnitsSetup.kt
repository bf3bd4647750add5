/*
 * Fills the unit spinner with unit names in list order, selects the unit whose code equals
 * ReceiptF.defaultUnitCode and sets the "edit_qty" field's input mode from that unit.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class SpinnerUnitsSetup(private val spinner: IWidget, private val f: LpnReceiptF) : (List<SkuUnitData>) -> Unit {
    override fun invoke(units: List<SkuUnitData>) {
        val l = mutableListOf<String>()
        // A null name becomes an empty entry, so positions still line up with units.
        units.forEach { l.add(it.unitName ?: "") }
        (spinner as SpinnerImpl).setValue(l)
        for (item in units) {
            // With no matching unit, the selection and the input mode are left unchanged.
            if (item.unitCode == ReceiptF.defaultUnitCode) {
                spinner.setSelected(item.unitName)
                f.editAt("edit_qty", EditQtyTypeSetup(item))
                break
            }
        }
    }
}
