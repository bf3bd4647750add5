/*
 * Finds the first unit whose name matches the one chosen, sets the picker's currentUnit and hint
 * from it, and reformats the pickQty field. An unknown name changes nothing.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SkuUnitData

class UnitSelectHandler(private val units:List<SkuUnitData>,private val picker:PickDistributeF) : (String)->Unit{
    override fun invoke(unitName: String) {
        for(u in units){
            if(unitName == u.unitName){
                picker.currentUnit = u.unitCode
                picker.setPickedQtyHint(u)
                picker.editAt("pickQty", UnitEditFormat(u))
                break
            }
        }
    }

}
