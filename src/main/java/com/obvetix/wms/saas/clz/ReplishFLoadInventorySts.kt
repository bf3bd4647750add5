/*
 * Looks up the pick detail's inventory status code in a loaded list and reports its display name
 * to func through the map it was given.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.InventoryStsDataObject
import com.obvetix.wms.saas.entity.pick.PickTaskDetail

class ReplishFLoadInventorySts(private val detail: PickTaskDetail, private val dat: MutableMap<String, String>, private val func: (Map<String, String>) -> Unit): (List<InventoryStsDataObject>) -> Unit {
    override fun invoke(inventorySts: List<InventoryStsDataObject>) {
        for (inv in inventorySts) {
            if (detail.inventorySts == inv.code) {
                dat["inventorySts"] = inv.name ?: ""
                func(dat)
                // Only the first match is used; without a match, func is never called.
                break
            }
        }
    }
}
