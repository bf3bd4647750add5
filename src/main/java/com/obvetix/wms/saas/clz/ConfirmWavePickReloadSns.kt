/*
 * Reloads ReplishF serial numbers from a response list; nothing is reloaded when no non-empty
 * entry remains.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.ListStringEntity
import java.util.TreeSet

class ConfirmWavePickReloadSns(
    private val t: ListStringEntity,
    private val f: ReplishF,
) : () -> Unit {
    override fun invoke() {
        // Entries that differ only in case collapse into one.
        val l = TreeSet(String.CASE_INSENSITIVE_ORDER)
        t.data?.forEach {
            if (!it.isNullOrEmpty()) l.add(it)
        }
        if (l.isNotEmpty()) f.reloadSns(l)
    }
}
