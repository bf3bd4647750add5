/*
 * Handles a unit picked in the spinner. It finds that unit by name and switches the quantity
 * editor's input mode and ReceiptF.unitUm to it. It then recomputes the shared static
 * ReceiptF._qty from the quantity field and shows it in rejectQty, labelled with the first unit's
 * name.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal
import java.math.RoundingMode

class ReceiptFRejectUnitSelected(private val l: List<SkuUnitData>, private val receiptF: ReceiptF, private val qtyInput: IWidget?): (String) -> Unit{
    override fun invoke(unitStr: String) {
        var currentUnit: SkuUnitData? = null
        for (it in l) {
            // An unmatched name leaves currentUnit null, so the quantity is taken at a factor of
            // one.
            if(unitStr == it.unitName){
                // The editor's input mode changes before the quantity is reread below.
                receiptF.editAt("edit_qty", ReceiptFRejectEditTypeForSelectedUnit(it))
                receiptF.unitUm = it.unitCode
                currentUnit = it
                break
            }
        }
        val rejectQty = receiptF.idAt("rejectQty")
        val editStr = qtyInput?.valueAsString()
        // A null or empty field zeroes _qty and shows zero, even when a unit matched.
        if(editStr.isNullOrEmpty()){
            rejectQty?.setValue("0${l.getOrNull(0)?.unitName}")
            ReceiptF._qty = BigDecimal.ZERO
        }else{
            try {
                // Stores the base-unit total shared through ReceiptF, e.g. 2 at unitQty 6 gives
                // 12.000000.
                ReceiptF._qty = BigDecimal(editStr).multiply(currentUnit?.unitQty ?: BigDecimal.ONE).setScale(6, RoundingMode.HALF_UP)
                rejectQty?.setValue(ReceiptF._qty.display() + (l.getOrNull(0)?.unitName ?: ""))
            }catch(e: Exception){
                Logger.log(e)
                // Invalid text blanks the display but keeps the previous _qty.
                rejectQty?.setValue("")
            }
        }
    }

}
