/*
 * Each call returns a new, empty SnDetail map whose string keys match regardless of case.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SnDetail
import java.util.TreeMap

object CompanionSnCacheFactory : Function0<TreeMap<String, SnDetail>> {
    override fun invoke(): TreeMap<String, SnDetail> {
        return TreeMap(String.CASE_INSENSITIVE_ORDER)
    }
}
