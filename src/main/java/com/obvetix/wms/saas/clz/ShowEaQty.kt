/*
 * Given a SKU's units, writes the location's on-hand quantity and the EA unit's name into the
 * onHandQty label.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity

class ShowEaQty(private val replish: ReplishF, private val loc: PickInvDataEntity?): (List<SkuUnitData>) -> Unit {
    override fun invoke(it: List<SkuUnitData>) {
        it.forEach { sud ->
            if(sud.unitCode == "EA") {
                replish.idAt("onHandQty")?.let { onHandQtLabel ->
                    onHandQtLabel.setValue("${loc?.onHandQty?.display()} ${sud.unitName}")
                }
                // Stops after the first EA unit. With no EA unit, the label is left untouched.
                return
            }
        }
    }
}
