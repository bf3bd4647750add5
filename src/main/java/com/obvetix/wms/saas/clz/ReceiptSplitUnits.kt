/*
 * Splits the received each-count into receipt rows by package size. It walks the SKU's units from
 * last to first, starting at the unit named ReceiptF.spilteUnit, and puts any remainder into one
 * EA row. It then sets the platform location on all rows, refreshes their display quantities and
 * moves to receipt_inventorysts.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal
import java.math.RoundingMode

/**
 *
 * 汇总空间拆分，对sku的包装进行汇总拆分
 */
class ReceiptSplitUnits(private val qty: BigDecimal?, private val f: ReceiptF) : (List<SkuUnitData>) -> Unit {
    override fun invoke(l: List<SkuUnitData>) {
        var t = qty ?: BigDecimal.ZERO
        var start = false
        // Units that sit after the split unit in the list are never processed, because start is
        // still false when they are visited.
        for (ii in l.size - 1 downTo 0) {
            val u = l[ii]
            if (u.unitName == ReceiptF.spilteUnit) {
                start = true
            }
            if (start) {
                // A unit with no unitQty is skipped but does not end the walk.
                val unitQty = u.unitQty ?: continue
                if (t.compareTo(BigDecimal.ZERO)==0){
                    break
                }
                if (t >= unitQty) {
                    // Truncates to whole packages: t 110 with unitQty 48 gives v = 2.
                    val v = t.divide(unitQty, 6, RoundingMode.HALF_UP).toInt()
                    // The split unit becomes v rows of one package each. For example, 2 CASE rows
                    // with totalQty 48 leave t = 14.
                    if (ReceiptF.spilteUnit == u.unitName) {
                        t = t.subtract(unitQty * BigDecimal.valueOf(v.toLong()))
                        for (i in 0 until v) {
                            val dat = ReceiptF._ReceiptDat()
                            ReceiptF._receiptDas.add(dat)
                            dat._qty = BigDecimal.ONE
                            dat.qtyUM = u.unitCode
                            dat.receiptDetailId = ReceiptF.toReceipt?.id
                            dat.receivingMethod = "NORMAL"
                            dat.totalQty = u.unitQty
                        }
                    } else if (u.unitCode != "EA") {
                        t -= (unitQty * BigDecimal.valueOf(v.toLong()))
                        val dat = ReceiptF._ReceiptDat()
                        ReceiptF._receiptDas.add(dat)
                        dat._qty = BigDecimal.valueOf(v.toLong())
                        dat.qtyUM = u.unitCode
                        dat.receiptDetailId = ReceiptF.toReceipt?.id
                        dat.receivingMethod = "NORMAL"
                        dat.totalQty = BigDecimal.valueOf(v.toLong()) * unitQty
                    }
                }
            }
        }

        // Whatever is left, such as 2 in the example, becomes a single EA row.
        if (BigDecimal.ZERO.compareTo(t) != 0) {
            val dat = ReceiptF._ReceiptDat()
            ReceiptF._receiptDas.add(dat)
            dat._qty = t
            dat.qtyUM = "EA"
            dat.receiptDetailId = ReceiptF.toReceipt?.id
            dat.receivingMethod = "NORMAL"
            dat.totalQty = t
        }

        // The platform lookup runs over all rows in ReceiptF._receiptDas, including rows added
        // earlier.
        Dats.ReceiptPlatfromAt(f,ReceiptPlatformLocator)
        for (it in ReceiptF._receiptDas) {
            it.qty = it._qty.display()
        }
        f.startTo("receipt_inventorysts")
    }
}
