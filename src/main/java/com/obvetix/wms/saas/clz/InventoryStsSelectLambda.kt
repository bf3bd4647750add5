/*
 * When the status list arrives, selects the receipt's current inventory status in the spinner and
 * copies the first matching status code into every receipt data entry.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.InventoryStsDataObject

class InventoryStsSelectLambda (private val widget: IWidget) : (List<InventoryStsDataObject>) -> Unit {

    override fun invoke(inventorySts: List<InventoryStsDataObject>) {
        // With no status on the receipt, nothing is selected or written.
        if (ReceiptF.toReceipt?.inventorySts.isNullOrEmpty()) return
        (widget as SpinnerImpl).setSelected(ReceiptF.toReceipt?.inventorySts)
        for (i in inventorySts) {
            if (i.name == ReceiptF.toReceipt?.inventorySts) {
                for (dat in ReceiptF._receiptDas)
                    dat.inventorySts= i.code
                break
            }
        }
    }
}
