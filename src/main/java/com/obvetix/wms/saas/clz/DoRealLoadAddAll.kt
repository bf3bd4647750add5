/*
 * Adds every code in the given set to the fragment's scanned collection, then calls
 * updateAfterRecord once.
 */
package com.obvetix.wms.saas.clz

import java.util.TreeSet

class DoRealLoadAddAll(private val list: TreeSet<String>, private val fragment: CartPutAwayF) : Function0<Unit> {
    override fun invoke() {
        list.forEach {
            fragment.scanded.add(it)
        }
        fragment.updateAfterRecord()
    }
}
