/*
 * Adds every serial in the given set to the shared loaded set, then recomputes the UI once for the
 * whole batch.
 */
package com.obvetix.wms.saas.clz

import java.util.TreeSet

class InvFRealLoadSnsBatchAction(private val set: TreeSet<String>, private val invF: InvF) : () -> Unit {
    override fun invoke() {
        for (sn in set) {
            InvF.loadedSns.add(sn)
        }
        invF.caculateAndUpdateUi()
    }
}
