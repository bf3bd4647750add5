/*
 * Returns a fresh sorted string set that ignores case on every call.
 */
package com.obvetix.wms.saas.clz

import java.util.TreeSet

object ScandedSetFactory : Function0<TreeSet<String>> {
    override fun invoke(): TreeSet<String> {
        return TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
    }
}
