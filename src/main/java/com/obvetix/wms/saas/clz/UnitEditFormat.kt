/*
 * Uses typeNum for unit code EA and typeNumWithoutDecimal for any other unit. It then writes back
 * the trimmed value and puts the cursor after its last character.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class UnitEditFormat(private val unit:SkuUnitData): (EditImpl)->Unit{
    override fun invoke(edit: EditImpl) {
        if(unit.unitCode =="EA"){
            edit.typeNum()
        }else{
            edit.typeNumWithoutDecimal()
        }
        val value = edit.valueAsString().trim()
        edit.setValue(value)
        edit.setSelection(value.length)
    }

}
