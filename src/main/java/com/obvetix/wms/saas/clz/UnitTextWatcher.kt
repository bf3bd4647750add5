/*
 * Rewrites the output on each edit change. Empty or "0" input clears it. Otherwise the number is
 * scaled by the unitQty of the unit matching picker.currentUnit and labelled with the first unit's
 * name; with no match, it is shown unscaled. Unparsable text clears the edit and shows an
 * illegal-input message.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal

class UnitTextWatcher(private val edit:EditImpl,private val output:IWidget,private val units:List<SkuUnitData>,private val picker: PickDistributeF) : (String)->Unit{
    override fun invoke(unit: String) {
        val orginal = edit.valueAsString().trim()
        if(orginal.isEmpty()){
            output.setValue("")
            return
        }
        if(orginal=="0"){
            output.setValue("")
            return
        }
        try{
            var nu = BigDecimal(orginal)
            var found = false
            for(u in units){
                if(u.unitCode == picker.currentUnit){
                    // A null unitQty counts as 1. For example, 3 entered with a unitQty of 12
                    // shows 36.
                    nu = nu.multiply(u.unitQty ?: BigDecimal.ONE)
                    output.setValue("${display(nu)} ( ${units.getOrNull(0)?.unitName} )")
                    found=true
                    break
                }
            }
            if(!found){
                output.setValue(display(nu))
            }
        }catch (e:Exception){
            edit.setValue("")
            picker.showMsg(Translate.translate(Constant.TrasnKey.RF_ILLEGAL_INPUT))
        }
    }

}
