/*
 * Fills a receipt row's quantities from the SKU's unit list. Only the unit whose code equals
 * ReceiptF.defaultUnitCode is used; if none matches, the row is left untouched.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal
import java.math.RoundingMode

class ReceiptDatUnits(private val dat: ReceiptF._ReceiptDat, private val qty: BigDecimal?) : (List<SkuUnitData>) -> Unit {
    override fun invoke(p1: List<SkuUnitData>) {
        for (it in p1) {
            if (it.unitCode != ReceiptF.defaultUnitCode) continue
            if (it.unitCode == "EA") {
                dat._qty = qty
            } else {
                // Converts the each-count into whole units by truncating. For example, qty 25 with
                // unitQty 12 gives 2.083333, and toInt cuts this to 2.
                dat._qty = qty!!.divide(it.unitQty!!, 6, RoundingMode.HALF_UP).toInt().toBigDecimal()
            }
            dat.qty = dat._qty.display()
            // totalQty keeps the each-count, while _qty is in the matched unit.
            dat.totalQty = qty
            break
        }

    }
}
