/*
 * Uses typeNum for unit code EA and typeNumWithoutDecimal for every other unit. Unlike
 * UnitEditFormat, it leaves the value and cursor untouched.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class UnitInputType(private val unit:SkuUnitData): (EditImpl)->Unit{
    override fun invoke(edit: EditImpl) {
        if(unit.unitCode =="EA"){
            edit.typeNum()
        }else{
            edit.typeNumWithoutDecimal()
        }
    }

}
