/*
 * Each call returns a new, empty sorted set that ignores letter case.
 */
package com.obvetix.wms.saas.clz

import java.util.TreeSet

object CompanionScandedSetFactory : Function0<TreeSet<String>> {
    override fun invoke(): TreeSet<String> {
        return TreeSet(String.CASE_INSENSITIVE_ORDER)
    }
}
