/*
 * Adds a new receipt record holding the given total quantity to ReceiptF._receiptDas, converts it
 * into the default unit through LinkUnitsAction, fills its unit, location, detail and "LPN" method
 * fields, then opens "receipt_inventorysts".
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.saas.Dats
import java.math.BigDecimal

class LinkQtyAction(
    private val qty: BigDecimal,
    private val f: LpnReceiptF
) : () -> Unit {
    override fun invoke() {
        val dat = ReceiptF._ReceiptDat()
        ReceiptF._receiptDas.add(dat)
        dat.totalQty = qty
        // The unit conversion that sets dat._qty runs when Dats.unitsAt delivers the SKU's units.
        Dats.unitsAt(f, ReceiptF.toReceipt?.warehouseSkuId,
            LinkUnitsAction(
                dat,
                qty
            )
        )
        dat.qtyUM = ReceiptF.defaultUnitCode
        dat.fromLocationId = LpnReceiptF.locId
        dat.receiptDetailId = ReceiptF.toReceipt?.id
        dat.receivingMethod = "LPN"
        // Every record's qty text is recomputed from its _qty, not only the new record's.
        for (receiptDat in ReceiptF._receiptDas) {
            receiptDat.qty = display(receiptDat._qty)
        }
        f.startTo("receipt_inventorysts")
    }
}
