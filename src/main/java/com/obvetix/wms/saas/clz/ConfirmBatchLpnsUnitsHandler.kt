/*
 * Sets each receipt line's totalQty to its quantity multiplied by the unitQty of the unit matching
 * its qtyUM.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal

object ConfirmBatchLpnsUnitsHandler : (List<SkuUnitData>) -> Unit {

    override fun invoke(units: List<SkuUnitData>) {
        // A later duplicate unit code overwrites an earlier one. An unmatched qtyUM multiplies by
        // zero, so qty 3 gives 0, while a matching unitQty of 12 gives 36.
        val unitMap = units.associate { (it.unitCode ?: "") to it.unitQty }
        ReceiptF._receiptDas.forEach { dat: ReceiptF._ReceiptDat ->
            dat.totalQty = dat._qty?.multiply(unitMap[(dat.qtyUM ?: "")] ?: BigDecimal.ZERO)
        }
    }
}
