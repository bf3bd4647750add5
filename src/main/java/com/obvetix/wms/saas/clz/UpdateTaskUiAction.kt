/*
 * Fills the spinner with each unit's name, wires SpinnerSelectAction to a name-to-unit map, and
 * tags leftV with the first unit.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class UpdateTaskUiAction(private val spinnerImpl: SpinnerImpl) : Function1<List<SkuUnitData>, Unit> {
    override fun invoke(list: List<SkuUnitData>) {
        val map = LinkedHashMap<String, SkuUnitData>()
        val l = ArrayList<String>()
        list.forEach {
            l.add(it.unitName.orEmpty())
            // Null names become empty strings; duplicate names show twice but map to the last
            // unit.
            map[it.unitName.orEmpty()] = it
        }
        spinnerImpl.setOnSelectListener(SpinnerSelectAction(spinnerImpl, map))
        spinnerImpl.fillFirst(true)
        spinnerImpl.setValue(l)
        // Empty input leaves the tag null.
        spinnerImpl.leftV?.tag = list.getOrNull(0)
    }

}
