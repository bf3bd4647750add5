/*
 * Applies a scanned quantity to the running piece-receipt total ReceiptF._qty. The quantity, held
 * in a shared Ref, is first converted to base units through the unit whose code matches the parsed
 * packing, ignoring case. In antiScan mode it is subtracted; otherwise it is added. The new total
 * is then shown through convert2DisplayForPiece.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal
import kotlin.jvm.internal.Ref

class ReceiptPieceReceiptUnitsCallback(
    private val parsed: BaseFragmentV1.Attr,
    private val qty: Ref.ObjectRef<BigDecimal>,
    private val receiptF: ReceiptF
) : (List<SkuUnitData>) -> Unit {
    override fun invoke(units: List<SkuUnitData>) {
        var findU = false
        for (unit in units) {
            if (parsed.packing.equals(unit.unitCode, ignoreCase = true)) {
                findU = true
                // For example, with unitQty 12 a scanned 2 becomes 24. A missing unitQty makes the
                // product 0.
                qty.element = qty.element * (unit.unitQty ?: BigDecimal.ZERO)
                break
            }
        }
        if (findU) {
            var find = true
            if (receiptF.antiScan) {
                // Subtraction is refused if it would drop the total below zero. For example, a
                // total of 10 against 24 shows the out-of-range message and leaves the total
                // unchanged.
                if ((ReceiptF._qty ?: BigDecimal.ZERO) >= qty.element) {
                    ReceiptF._qty = ReceiptF._qty?.subtract(qty.element)
                } else {
                    find = false
                    receiptF.showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_OUT_OF))
                }
            } else {
                // A null total stays null here, because add is reached through a safe call.
                ReceiptF._qty = ReceiptF._qty?.add(qty.element)
            }
            if (find) {
                receiptF.convert2DisplayForPiece(
                    "totalQty",
                    units,
                    ReceiptF._qty
                )
            }
        } else {
            Dats.clearUnitCache()
            receiptF.showMsg(Translate.translate(Constant.TrasnKey.RF_ITEM_NOT_FIND_BY_UNIT))
        }
    }
}
