/*
 * Returns a new serial set that sorts and deduplicates ignoring case.
 */
package com.obvetix.wms.saas.clz

import java.util.TreeSet

object InvFLoadedSnsInitializer : () -> TreeSet<String> {
    override fun invoke(): TreeSet<String> {
        return TreeSet(String.CASE_INSENSITIVE_ORDER)
    }
    
}
