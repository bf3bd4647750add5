/*
 * Converts a total quantity into a count of the current default unit and stores it on the receipt
 * record.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal
import java.math.RoundingMode

class LinkUnitsAction(
    private val dat: ReceiptF._ReceiptDat,
    private val qty: BigDecimal
) : (List<SkuUnitData>) -> Unit {
    override fun invoke(units: List<SkuUnitData>) {
        for (unit in units) {
            // If no unit matches ReceiptF.defaultUnitCode, dat is left unchanged.
            if (unit.unitCode == ReceiptF.defaultUnitCode) {
                if (unit.unitCode == "EA") {
                    dat._qty = qty
                } else {
                    // Example: qty 25 with unitQty 12 gives 2.083333, then toInt keeps 2, so any
                    // remainder is dropped rather than rounded; a zero unitQty makes
                    // BigDecimal.divide throw ArithmeticException.
                    dat._qty = BigDecimal.valueOf(
                        qty.divide(
                            unit.unitQty,
                            6,
                            RoundingMode.HALF_UP
                        ).toInt().toLong()
                    )
                }
                dat.qty = display(dat._qty)
                break
            }
        }
    }
}
