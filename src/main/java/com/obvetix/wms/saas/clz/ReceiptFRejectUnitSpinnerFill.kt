/*
 * Fills the unit spinner with the SKU's unit names and records the first unit's code in
 * ReceiptF.unitUm. It then preselects a unit and sets the quantity editor's input mode to match
 * it.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

class ReceiptFRejectUnitSpinnerFill(private val spinner: IWidget, private val receiptF: ReceiptF, private val data: ReceiptEntity.DataBean.ReceiptDetailsBean) : (List<SkuUnitData>) -> Unit {
    override fun invoke(units: List<SkuUnitData>) {
        (spinner as SpinnerImpl).setValue(units.map { it.unitName ?: "" })
        // An empty unit list passes null as the unit code.
        receiptF.unitUm = units.getOrNull(0)?.unitCode
        // Without a saved unit name, the first unit is preselected; otherwise the unit whose code
        // matches qtyUM is chosen.
        if(data.unitName.isNullOrEmpty()){
            // setSelected receives null when units is empty.
            spinner.setSelected(units.getOrNull(0)?.unitName)
            receiptF.editAt("edit_qty", ReceiptFRejectEditTypeForFirstUnit(units))
        } else
            units.forEach {
                // Matching is by code against qtyUM, not by the saved unitName, which only decides
                // which branch runs.
                if(it.unitCode == data.qtyUM){
                    spinner.setSelected(it.unitName)
                    receiptF.editAt("edit_qty", ReceiptFRejectEditTypeForDetailUnit(it))
                    // Stops at the first match; if none matches, the spinner selection and editor
                    // are left unchanged.
                    return
                }
            }
    }
}
