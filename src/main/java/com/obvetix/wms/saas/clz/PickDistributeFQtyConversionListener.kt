/*
 * Shows the pick quantity converted into the first unit whenever the quantity text changes. It
 * looks up f.currentUnit among units, multiplies by that unit's factor and writes the result with
 * the first unit's name to output. Blank or zero input clears the output, and unparseable input
 * clears the edit.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal

internal class PickDistributeFQtyConversionListener(
    val edit: EditImpl,
    val output: IWidget,
    val units: List<SkuUnitData>,
    val f: PickDistributeF
) : (String) -> Unit {
    /**
     * Recomputes the converted quantity each time the pick quantity text changes.
     */
    override fun invoke(it: String) {
        // The text is read from edit and trimmed, so surrounding spaces don't count.
        val num = edit.valueAsString().trim()
        var result: BigDecimal
        if (num.isEmpty()) {
            output.setValue("")
        } else if (num == "0") {
            output.setValue("")
        } else {
            try {
                result = BigDecimal(num)
                var find = false
                // Convert the entered quantity to the first unit using the current unit's factor
                for (u in units) {
                    if (u.unitCode == f.currentUnit) {
                        // A null factor counts as 1. Example: 3 entered in a unit whose unitQty is
                        // 12 shows 36.
                        result = result.multiply(u.unitQty ?: BigDecimal.ONE)
                        // The label is always units[0]'s name, because the product expresses the
                        // quantity in that first unit.
                        output.setValue("${display(result)} ( ${units.getOrNull(0)?.unitName} )")
                        find = true
                        break
                    }
                }
                // With no matching unit the number is shown unconverted and without a unit label.
                if (find.not()) {
                    output.setValue(display(result))
                }
            } catch (e: Exception) {

                // Unparseable input is cleared and a warning shown instead of letting the
                // exception escape.
                edit.setValue("")
                f.showMsg(Translate.translate(Constant.TrasnKey.RF_ILLEGAL_INPUT))
            }
        }
    }
}
