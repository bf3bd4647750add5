/*
 * Spinner callback for the pick unit. The unit found by display name becomes owner.currentUnit,
 * which ReplishFPickQtyConversionListener later matches by code.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SkuUnitData

/**
 * Maps the chosen unit name to its unit and updates unit code, hint and input mode.
 */
class ReplishFPickUnitSelectListener(private val units: List<SkuUnitData>, private val owner: ReplishF): Function1<String, Unit> {
    override fun invoke(unitName: String) {
        // Only the first unit with a matching name is applied; no match leaves everything
        // unchanged.
        for (u in units) {
            if (unitName == u.unitName) {
                owner.currentUnit = u.unitCode
                owner.setPickedQtyHint(u)
                // This resets the pickQty input mode and trims its text for the new unit.
                owner.editAt("pickQty", ReplishFPickQtyAdaptToSelectedUnit(u))
                return
            }
        }
    }
}
