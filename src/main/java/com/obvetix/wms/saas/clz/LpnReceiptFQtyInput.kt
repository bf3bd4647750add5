/*
 * Recomputes the total base quantity each time the quantity text changes, stores it in the shared
 * ReceiptF._qty and shows it in totalQty with the first unit's name.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal
import java.math.RoundingMode

class LpnReceiptFQtyInput(
    private val fragment: LpnReceiptF,
    private val units: List<SkuUnitData>,
    private val spinner: IWidget?,
    private val map: MutableMap<String, SkuUnitData>,
    private val qtyInput: IWidget
) : (String) -> Unit {
    override fun invoke(str: String) {
        // Empty text resets the quantity to zero; getOrNull avoids an exception when there are no
        // units.
        if (str.isEmpty()) {
            fragment.idAt("totalQty")?.setValue("0${units.getOrNull(0)?.unitName}");
            ReceiptF._qty = BigDecimal.ZERO;
            return;
        }
        try {
            // A selected unit found in map scales the entry by its unitQty, or by one if unitQty
            // is null; for example, 3 with unitQty 12 gives 36.000000.
            if (spinner != null && map[spinner.valueAsString()] != null) {
                val u = map[spinner.valueAsString()];
                val c = u?.unitQty ?: BigDecimal.ONE;
                ReceiptF._qty = BigDecimal(str).multiply(c).setScale(6, RoundingMode.HALF_UP);
                fragment.idAt("totalQty")?.setValue("${ReceiptF._qty?.display()}${units[0].unitName}");
            } else {
                // Without a known unit, the text is taken as the base quantity as entered.
                ReceiptF._qty = BigDecimal(str);
                fragment.idAt("totalQty")?.setValue("${str}${units[0].unitName}");
            }
        } catch (e: Exception) {
            // Text that does not parse, or a missing first unit, clears the stored quantity and
            // the field and shows zero.
            ReceiptF._qty = null;
            (qtyInput as EditImpl).setText("")
            fragment.idAt("totalQty")?.setValue("0${units.getOrNull(0)?.unitName}");
        }
    }

}
