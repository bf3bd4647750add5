/*
 * Produces, on each call, an empty TreeMap of SnDetail with string keys compared without regard to
 * case.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SnDetail
import java.util.TreeMap

object SnCacheFactory : Function0<TreeMap<String, SnDetail>> {
    override fun invoke(): TreeMap<String, SnDetail> {
        return TreeMap<String, SnDetail>(String.CASE_INSENSITIVE_ORDER)
    }
}
