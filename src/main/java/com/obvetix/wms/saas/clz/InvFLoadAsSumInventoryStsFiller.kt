/*
 * Resolves the inventory status code of data into its display name from a fetched status list,
 * writes that name into the shared map and passes the map to func.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.InventoryStsDataObject
import com.obvetix.wms.saas.entity.inv.InvInfoData

/**
 * Summary-view status lookup that writes the name of the first entry whose code equals
 * data.inventorySts under "inventorysts".
 */
class InvFLoadAsSumInventoryStsFiller(private val data: InvInfoData, private val map:MutableMap<String, String>, private val func: (MutableMap<String, String>) -> Unit):
    (List<InventoryStsDataObject>) -> Unit {
    override fun invoke(inventorySts: List<InventoryStsDataObject>) {
        // The comparison is exact and case-sensitive, and a null data.inventorySts matches only an
        // entry whose code is also null.
        inventorySts.forEach {
            // The return stops at the first match, so func runs at most once. If no entry matches,
            // func never runs.
            if (data.inventorySts == it.code) {
                map["inventorysts"] = it.name?:""
                func(map)
                return
            }
        }
    }
}
