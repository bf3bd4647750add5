package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal

class UnitsQtyCallback(private val receiptF: ReceiptF) : (List<SkuUnitData>)->Unit {

    override fun invoke(l: List<SkuUnitData>) {
        // Only a non-empty default unit code scales the quantity, and only when a unit with that
        // code exists.
        ReceiptF.defaultUnitCode?.takeIf { it.isNotEmpty() }?.let { code->
            l.firstOrNull { it.unitCode == code }?.let {
                // A null quantity counts as one and a null unit quantity as one, e.g. 3 × 12
                // gives 36.
                ReceiptF._qty = (ReceiptF._qty ?: BigDecimal.ONE)*(it.unitQty?:BigDecimal.ONE)
                ReceiptF._click = false
            }
        }
        receiptF.convert2DisplayForPiece("totalQty", l, ReceiptF._qty)
        receiptF.convertUnitDisplay("qty_to_be_receipted", l)
    }



}
