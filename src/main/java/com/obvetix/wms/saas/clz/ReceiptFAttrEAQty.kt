/*
 * Scales qty by the unitQty of the unit that matches the chosen unit code, and hands the result to
 * func exactly once.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal

class ReceiptFAttrEAQty(private val func: (BigDecimal?)->Unit, private val qty: BigDecimal) : (List<SkuUnitData>)->Unit {
    override fun invoke(units: List<SkuUnitData>) {
        // The packing code takes priority over defaultUnitCode, and a code that matches no unit
        // yields null.
        val unit = ReceiptF._attr?.packing
        if (!unit.isNullOrEmpty()) {
            var valid = false
            ReceiptF@ for (it in units) if (it.unitCode == unit) {
                // For example, qty 3 with unitQty 12 gives 36, and a null unitQty gives 0.
                func(qty.multiply(it.unitQty ?: BigDecimal.ZERO))
                valid = true
                break@ReceiptF
            }
            if (!valid) func(null)
            return
        }
        val unit2 = ReceiptF.defaultUnitCode
        if (!unit2.isNullOrEmpty()) {
            var valid = false
            ReceiptF@ for (it in units) if (it.unitCode == unit2) {
                func(qty.multiply(it.unitQty ?: BigDecimal.ZERO))
                valid = true
                break@ReceiptF
            }
            if (!valid) func(null)
            return
        }
        // When neither code is set, qty passes through unscaled.
        func(qty)
    }
}
