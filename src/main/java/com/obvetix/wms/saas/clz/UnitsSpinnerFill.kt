/*
 * Fills a unit spinner with unit names and selects the default unit.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class UnitsSpinnerFill(private val spinner: SpinnerImpl) : (List<SkuUnitData>)->Unit {

    override fun invoke(units: List<SkuUnitData>) {
        spinner.setValue(units.map { it.unitName ?: "" })
        if (ReceiptF.defaultUnitCode.isNullOrEmpty()) {
            spinner.setSelected(units.getOrNull(0)?.unitName)
        } else {
            // If several units share the default code, the last one stays selected; if none
            // matches, no selection call is made.
            units.forEach {
                if (it.unitCode == ReceiptF.defaultUnitCode) {
                    spinner.setSelected(it.unitName)
                }
            }
        }
    }



}
