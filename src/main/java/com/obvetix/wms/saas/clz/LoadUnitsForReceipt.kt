/*
 * Fetches units for the current receipt's warehouse SKU id and passes them to UnitSpinnerFill.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.Dats

class LoadUnitsForReceipt(private val receipt: ReceiptF):()->Unit {
    override fun invoke() {
        Dats.unitsAt( receipt,  ReceiptF.toReceipt?.warehouseSkuId, UnitSpinnerFill(receipt))
    }
}
