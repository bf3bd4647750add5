/*
 * Finds the first inventory status whose name equals name, writes its code to every receipt line,
 * and caches it under key. If no status matches, nothing changes.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.entity.InventoryStsDataObject

class InventoryStsMatcher(
    private val list: List<InventoryStsDataObject>,
    private val name: String,
    private val key: String
) : () -> Unit {

    override fun invoke() {
        for (item in list) {
            if (item.name == name) {
                ReceiptF._receiptDas.forEach { dat: ReceiptF._ReceiptDat -> dat.inventorySts = item.code }
                Dats.saveInventoryStsCache(key, item.code)
                break
            }
        }
    }
}
