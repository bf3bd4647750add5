package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal

/**
 * 逐件收货: 有默认单位时按该单位的换算数量设置数量, 然后刷新数量显示。
 */
class PieceUnitsConvert(private val receipt: MixReceiptF) :
    (List<SkuUnitData>) -> Unit {
    override fun invoke(l: List<SkuUnitData>) {
        // The quantity is set to the default unit's conversion amount, so one scan counts as one
        // of that unit.
        val defalut = ReceiptF.defaultUnitCode
        if (defalut != null && defalut.isNotEmpty()) {
            for (it in l) {
                if (it.unitCode == defalut) {
                    // A matched unit with a null unitQty sets the quantity to one; with no match,
                    // _qty keeps its previous value.
                    ReceiptF._qty = it.unitQty ?: BigDecimal.ONE
                    break
                }
            }
            receipt.convert2DisplayForPiece(
                "totalQty",
                l, ReceiptF._qty,
                false,
            )
            receipt.convertUnitDisplay("qty_to_be_receipted", l)
        } else {
            receipt.convert2DisplayForPiece(
                "totalQty",
                l, ReceiptF._qty,
                false,
            )
            receipt.convertUnitDisplay("qty_to_be_receipted", l)
        }
    }
}
