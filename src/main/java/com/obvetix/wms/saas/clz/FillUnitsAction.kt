/*
 * Loads the units for the current receipt line's warehouse SKU and passes them to
 * UnitsSpinnerCallback.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.Dats

class FillUnitsAction(private val receiptF: ReceiptF) : ()->Unit {

    override fun invoke() {
        Dats.unitsAt(receiptF, ReceiptF.toReceipt?.warehouseSkuId, UnitsSpinnerCallback(receiptF))
    }



}
