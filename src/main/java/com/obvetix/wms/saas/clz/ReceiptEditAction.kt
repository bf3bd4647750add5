/*
 * Adds one receipt row to ReceiptF._receiptDas when the action fires. It then refreshes the
 * display quantity of every row and moves to the receipt_inventorysts page.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.Dats
import java.math.BigDecimal

class ReceiptEditAction(private val widget: IWidget, private val qty: BigDecimal?, private val f: ReceiptF) : () -> Unit {
    override fun invoke() {
        // From edit_sku, the quantity is kept as an each-count in EA. Any other widget converts it
        // through the default unit via ReceiptDatUnits.
        if (widget.id() == "edit_sku") {
            val dat = ReceiptF._ReceiptDat()
            ReceiptF._receiptDas.add(dat)
            dat._qty = qty
            dat.qtyUM = "EA"
            Dats.ReceiptPlatfromAt(f, ReceiptDatPlatform(dat))
            dat.receiptDetailId = ReceiptF.toReceipt?.id
            dat.receivingMethod = "NORMAL"
            dat.totalQty = qty
        } else {
            val dat = ReceiptF._ReceiptDat()
            ReceiptF._receiptDas.add(dat)
            Dats.unitsAt(f, ReceiptF.toReceipt?.warehouseSkuId, ReceiptDatUnits(dat, qty))
            dat.qtyUM = ReceiptF.defaultUnitCode
            Dats.ReceiptPlatfromAt(f, ReceiptDatPlatformLocate(dat))
            dat.receiptDetailId = ReceiptF.toReceipt?.id
            dat.receivingMethod = "NORMAL"
        }
        // Loops over all rows, not only the new one, so every row's qty is rebuilt from its _qty.
        for (it in ReceiptF._receiptDas) {
            it.qty = it._qty.display()
        }
        f.startTo("receipt_inventorysts")
    }
}
