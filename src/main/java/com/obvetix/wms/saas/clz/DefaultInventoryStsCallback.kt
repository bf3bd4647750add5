/*
 * When the status list arrives, shows receiptF's default status name as selected and writes the
 * matching entry's code to every record in ReceiptF._receiptDas.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.InventoryStsDataObject

/**
 * 默认库存状态
 **/
class DefaultInventoryStsCallback(private val receiptF: ReceiptF, private val widget: IWidget?) : (List<InventoryStsDataObject>)->Unit {

    override fun invoke(inventorySts: List<InventoryStsDataObject>) {
        // A null or empty default skips both steps, while a name with no matching entry is still
        // selected.
        receiptF.getDefaultInventorySts(inventorySts)?.takeIf { it.isNotEmpty() }?.let {cache->
            (widget as SpinnerImpl).setSelected(cache)
            inventorySts.firstOrNull { it.name == cache }?.let { inv ->
                ReceiptF._receiptDas.forEach {
                    it.inventorySts = inv.code
                }
            }
        }
    }



}
