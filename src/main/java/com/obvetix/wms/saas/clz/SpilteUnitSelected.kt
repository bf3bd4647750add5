/*
 * Handles a split-unit spinner pick: stores the name, sets the shared default code from the first
 * matching unit, then redisplays the shared quantity in "totalQty".
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SkuUnitData

class SpilteUnitSelected(
    private val units: List<SkuUnitData>,
    private val receipt: ReceiptF
):(String)->Unit{
    override fun invoke(it: String) {
        ReceiptF.spilteUnit = it
        for (unit in units) {
            if(unit.unitName == it){
                ReceiptF.defaultUnitCode = unit.unitCode
                break
            }
        }
        receipt.convert2DisplayForPiece("totalQty",units, ReceiptF._qty)
    }
}
