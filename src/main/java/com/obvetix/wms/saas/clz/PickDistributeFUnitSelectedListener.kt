/*
 * Reacts to a chosen unit name by updating the fragment's current unit code, quantity hint and
 * quantity input type, then trimming the quantity field.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SkuUnitData

/**
 * On unit selection, matches by display name, not code, so duplicate unit names resolve to the
 * first match.
 */
internal class PickDistributeFUnitSelectedListener(val units: MutableList<SkuUnitData>, val f: PickDistributeF) :
    (String) -> Unit {
    override fun invoke(it: String) {
        for (u in units) {
            if (it == u.unitName) {
                // currentUnit keeps the code, while the listener only receives the display name.
                f.currentUnit = u.unitCode
                f.setPickedQtyHint(u)
                // Input type is switched before the trim below, so the value is cleaned under the
                // new unit's rules.
                f.editAt("pickQty", PickDistributeFSelectedUnitQtyInputTypeLambda(u))

                // Without this break, a later unit with the same name would overwrite currentUnit
                // and the input type.
                break
            }
        }
        // Runs even when no unit matches the selected name.
        f.editAt("pickQty", PickDistributeFTrimQtyInputLambda)
    }
}
