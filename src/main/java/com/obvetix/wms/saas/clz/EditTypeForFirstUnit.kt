/*
 * Sets the quantity editor's input type from the first unit: decimals only for code "EA", whole
 * numbers otherwise, including an empty list.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class EditTypeForFirstUnit(private val units: List<SkuUnitData>):(EditImpl)->Unit {
    override fun invoke(editImpl: EditImpl) {
        if(units.getOrNull(0)?.unitCode == "EA"){
            editImpl.typeNum()
        }else{
            editImpl.typeNumWithoutDecimal()
        }
    }
}
