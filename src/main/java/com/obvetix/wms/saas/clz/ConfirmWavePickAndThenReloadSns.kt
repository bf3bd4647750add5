/*
 * Reloads ReplishF serial numbers from a response list, skipping null or empty entries.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.ListStringEntity
import java.util.TreeSet

class ConfirmWavePickAndThenReloadSns(
    private val t: ListStringEntity,
    private val f: ReplishF
) : () -> Unit {
    override fun invoke() {
        // The case-insensitive set keeps only one of "sn1" and "SN1".
        val l = TreeSet(String.CASE_INSENSITIVE_ORDER)
        t.data?.forEach { if (!it.isNullOrEmpty()) l.add(it) }
        if (l.isNotEmpty()) f.reloadSns(l)
    }
}
