/*
 * Fills a unit spinner from the unit list and keeps the selected SkuUnitData on the spinner's left
 * view tag, starting with the first unit.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class InitUnitListCallback(private val spinnerImpl: SpinnerImpl): (List<SkuUnitData>)-> Unit {
    override fun invoke(units: List<SkuUnitData>) {
        val map = mutableMapOf<String, SkuUnitData>()
        val l = mutableListOf<String>()
        units.forEach {
            l.add(it.unitName?: "")
            // A null name becomes an empty key, and a duplicate name keeps the last unit in the
            // map while the list shows both entries.
            map[it.unitName?: ""] = it
        }
        spinnerImpl.setOnSelectListener(InitUnitSelectCallback(spinnerImpl, map))
        spinnerImpl.fillFirst(true)
        spinnerImpl.setValue(l)
        // getOrNull leaves the tag null for an empty list.
        spinnerImpl.leftV?.tag = units.getOrNull(0)
    }
}
