/*
 * Sets an editor's input type from the chosen unit: code "EA" allows decimals, and any other or
 * null code allows whole numbers.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class EditTypeForSelectedUnit(private val unit:SkuUnitData):(EditImpl)->Unit {
    override fun invoke(editImpl: EditImpl) {
        if(unit.unitCode == "EA"){
            editImpl.typeNum()
        }else{
            editImpl.typeNumWithoutDecimal()
        }
    }

}
