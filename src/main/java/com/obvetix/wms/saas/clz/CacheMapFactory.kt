/*
 * Produces a new TreeMap whose string keys compare case-insensitively, so "ab" and "AB" share one
 * entry.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SnDetail
import java.util.TreeMap

object CacheMapFactory: Function0<TreeMap<String, SnDetail>> {
    override fun invoke(): TreeMap<String, SnDetail> {
        return TreeMap(String.CASE_INSENSITIVE_ORDER)
    }
}
