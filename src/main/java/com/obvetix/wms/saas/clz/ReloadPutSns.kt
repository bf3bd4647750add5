/*
 * Passes the response's non-empty serial strings to ReplishF.reloadPutSns, sorted and with
 * case-insensitive duplicates removed.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.ListStringEntity
import java.util.TreeSet

class ReloadPutSns(private val t: ListStringEntity, private val replish: ReplishF): () -> Unit {
    override fun invoke() {
        val lsns = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
        t.data?.forEach {
            if (it.isNullOrEmpty()) return@forEach else
                lsns.add(it)
        }
        // Nothing is reloaded when no usable serial is left. For example, "SN1" then "sn1" keeps
        // only "SN1".
        if(!lsns.isEmpty()) {
            replish.reloadPutSns(lsns)
        }
    }
}
