/*
 * Hands a selected name, together with the status list and key, to an InventoryStsMatcher run
 * through Util.Schedulers.runOnIO, where the matching happens.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.entity.InventoryStsDataObject

class InventoryStsNameLambda(private val inventoryStss: List<InventoryStsDataObject>, private val key: String) : (String) -> Unit {

    override fun invoke(name: String) {
        Util.Schedulers.runOnIO(InventoryStsMatcher(inventoryStss, name, key))
    }
}
