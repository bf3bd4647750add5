/*
 * Writes the target location, the quantity as display text and the id into a transfer request map.
 * When serials are loaded, it also adds their details, looked up in the shared InvF caches.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import java.math.BigDecimal

class InvFConfirmTransferFiller(private val loc: String?,
                                private val lpn: String?,
                                private val qty: BigDecimal?,
                                private val id: String?) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(map: MutableMap<String, Any?>) {
        map["toLocationCode"] = loc
        // A null or empty LPN leaves any existing toLpn entry in the map untouched.
        if (lpn.isNullOrEmpty().not()) {
            map["toLpn"] = lpn
        }
        map["qty"] = qty?.display()
        map["id"] = id
        if (InvF.loadedSns.isNotEmpty()) {
            // Keeps loadedSns order; a serial with no tmpSnCache entry adds null to the list.
            val sns = ArrayList<Any?>()
            for (sn in InvF.loadedSns) {
                sns.add(InvF.tmpSnCache[sn])
            }
            map["serialNumberList"] = sns
        }
    }
    
}
