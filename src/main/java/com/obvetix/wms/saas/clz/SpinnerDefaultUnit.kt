/*
 * Fills the unit spinner with unit names, then chooses a selection and quantity input type: the
 * first unit when no default code is shared, otherwise the unit matching that code.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class SpinnerDefaultUnit(
    private val spinner: IWidget?,
    private val receipt: ReceiptF,
    ): (List<SkuUnitData>)->Unit{

    override fun invoke(chk: List<SkuUnitData>) {
        val l = ArrayList<String>()
        chk.forEach { l.add(it.unitName?:"") }
        (spinner as SpinnerImpl).setValue(l)
        if(ReceiptF.defaultUnitCode.isNullOrEmpty()){
            spinner.setSelected(chk.getOrNull(0)?.unitName)
            receipt.editAt("edit_qty",EditTypeForFirstUnit(chk))
        }else{
            chk.forEach {
                if(it.unitCode == ReceiptF.defaultUnitCode){
                    spinner.setSelected(it.unitName)
                    receipt.editAt("edit_qty", EditTypeForUnit(it))
                    // Stops at the first match; if no unit has the default code, nothing is
                    // selected and the editor type is left unchanged.
                    return
                }
            }
        }
    }
}
