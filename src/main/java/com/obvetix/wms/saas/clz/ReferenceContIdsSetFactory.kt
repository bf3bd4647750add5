/*
 * Creates a new TreeSet of strings that ignores case when comparing entries.
 */
package com.obvetix.wms.saas.clz

import java.util.TreeSet

object ReferenceContIdsSetFactory: Function0<TreeSet<String>> {
    override fun invoke(): TreeSet<String> {
        return TreeSet(String.CASE_INSENSITIVE_ORDER)
    }
}
