/*
 * Selection handler. The first unit whose name matches the chosen text becomes the current unit in
 * PickF, updates the picked-quantity hint and reconfigures pickQty. A name with no match changes
 * nothing.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SkuUnitData

class InitUnitNameSelect(
    private val units: List<SkuUnitData>,
    private val pickF: PickF

) : (String) -> Unit {

    override fun invoke(it: String) {

        units.forEach { u ->

            if (it == u.unitName) {

                pickF.currentUnit = u.unitCode

                pickF.setPickedQtyHint(u)

                pickF.editAt("pickQty", InitPickQtyEdit(u))

                return
            }
        }
    }
}
