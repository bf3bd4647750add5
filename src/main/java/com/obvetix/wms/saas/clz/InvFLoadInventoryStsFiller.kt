/*
 * Matches the inventory status list against data.inventorySts and, on the first match, puts that
 * entry's name in the shared map and passes the map to func. An instance is a function value
 * taking the status list, so it can be handed to whatever code supplies that list.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.InventoryStsDataObject
import com.obvetix.wms.saas.entity.inv.InvInfoData

/**
 * Callback over the inventory status list that writes the name of the first entry whose code
 * matches data.inventorySts.
 */
class InvFLoadInventoryStsFiller(private val data: InvInfoData, private val map:MutableMap<String, String>, private val func: (MutableMap<String, String>) -> Unit):
    (List<InventoryStsDataObject>) -> Unit {
    override fun invoke(inventorySts: List<InventoryStsDataObject>) {
        inventorySts.forEach {
            // Only the first match is used, and func runs once at most. If nothing matches, func
            // is never called and the map is left as it was.
            if (data.inventorySts == it.code) {
                // A null name is stored as an empty string, so the map always holds a non-null
                // value once a match is found.
                map["inventorysts"] = it.name?:""
                func(map)
                // Because forEach is inline, this return leaves invoke itself, which is what ends
                // the scan after the first match.
                return
            }
        }
    }
}
