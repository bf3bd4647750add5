/*
 * Each call builds a new set, so callers never share one instance. Ordering ignores case, so "ab1"
 * and "AB1" take a single slot.
 */
package com.obvetix.wms.saas.clz

import java.util.TreeSet

/**
 * Supplies an empty case-insensitive set, matching the comparison used for codes elsewhere.
 */
class CartPutAwayFScandedSetFactory() : Function0<TreeSet<String>> {
    override fun invoke(): TreeSet<String> {
        return TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
    }
}
