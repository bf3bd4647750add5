/*
 * Writes the code of the status named name to every record in ReceiptF._receiptDas and caches it
 * per receipt and SKU; an unknown name changes nothing.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.entity.InventoryStsDataObject

class InventoryStsSaveAction(private val l: List<InventoryStsDataObject>, private val name: String) : ()->Unit {

    override fun invoke() {
        l.firstOrNull { it.name == name }?.apply {
            ReceiptF._receiptDas.forEach { it.inventorySts = code }
            Dats.saveInventoryStsCache("${ReceiptF.toReceipt?.receiptCode}-${ReceiptF.toReceipt?.skuId}", code)
        }
    }



}
