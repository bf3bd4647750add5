/*
 * Handles a unit picked by name. The first unit whose unitName matches becomes f.currentUnit,
 * updates the picked-quantity hint and sets up the pickQty edit. An unmatched name changes
 * nothing.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SkuUnitData

class PickFUpdateUiSelectLambda(
    private val units:List<SkuUnitData>,
    private val f: PickF
):(String)->Unit{

    override fun invoke(p1: String) {
        for (u in units) {
            if (p1==u.unitName) {
                f.currentUnit = u.unitCode
                f.setPickedQtyHint(u)
                f.editAt("pickQty", PickFUpdateUiQtyEditLambda(u))
                break
            }

        }
    }
}
