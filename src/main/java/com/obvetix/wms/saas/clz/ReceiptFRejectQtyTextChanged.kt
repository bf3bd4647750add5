/*
 * Keeps the rejectQty display in step with the typed quantity. It multiplies the text by the
 * factor of the unit selected in the spinner and labels the result with the first unit's name. The
 * unit map and list come from ReceiptFRejectQtyInputSetup.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal
import java.math.RoundingMode

class ReceiptFRejectQtyTextChanged(private val receiptF: ReceiptF, private val units: List<SkuUnitData>, private val spinner: IWidget?, private val map:  Map<String, SkuUnitData>, private val qtyInput: IWidget) :  Function1<String, Unit>{
    override fun invoke(str: String) {
        if(str.isEmpty()){
            // An empty input resets rejectQty to zero in the first unit's name; if units is empty
            // the suffix is the text "null".
            receiptF.idAt("rejectQty")?.setValue("0${units.getOrNull(0)?.unitName}")
            return
        }
        // Any exception in this block clears the input field and resets the display to zero, as an
        // empty input does. That includes text that BigDecimal cannot parse and an empty units
        // list hit by units[0].
        try {
            var unit = BigDecimal.ONE
            var qty = BigDecimal.ZERO
            // Both a spinner and a map entry for its current selection are needed for conversion.
            if(spinner != null && map[spinner.valueAsString()] != null){
                // A null unitQty counts as a factor of one.
                unit = map[spinner.valueAsString()]?.unitQty ?: BigDecimal.ONE
                // Converts the entered count into base units, e.g. 3 entered with unitQty 12 gives
                // 36.000000, rounded half-up to six decimals.
                qty = BigDecimal(str).multiply(unit).setScale(6, RoundingMode.HALF_UP)
                receiptF.idAt("rejectQty")?.setValue(qty.display() + units[0].unitName)
            } else {
                // With no spinner or no unit mapped to its selection, the raw text is written to
                // rejectQty.
                receiptF.idAt("rejectQty")?.setValue(str + units[0].unitName)
            }
        }catch (ignore: Exception){
            (qtyInput as EditImpl).setText("")
            receiptF.idAt("rejectQty")?.setValue("0${units.getOrNull(0)?.unitName}")
        }
    }
}
