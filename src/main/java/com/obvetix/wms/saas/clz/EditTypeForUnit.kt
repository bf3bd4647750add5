/*
 * Configures the editor from one unit, allowing decimal entry when its code is "EA" and
 * integer-only entry for every other code.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class EditTypeForUnit(private val unit: SkuUnitData):(EditImpl)->Unit {
    override fun invoke(editImpl: EditImpl) {
        if(unit.unitCode == "EA"){
            editImpl.typeNum()
        }else{
            editImpl.typeNumWithoutDecimal()
        }
    }
}
