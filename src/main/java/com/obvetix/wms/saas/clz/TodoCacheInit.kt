/*
 * Supplies a new TreeMap with case-insensitive keys, so "A1" and "a1" share one entry.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.cycle.CycleTaskDetail
import java.util.TreeMap

object TodoCacheInit : Function0<TreeMap<String, List<CycleTaskDetail>>> {
    override fun invoke(): TreeMap<String, List<CycleTaskDetail>> {
        return TreeMap<String, List<CycleTaskDetail>>(String.CASE_INSENSITIVE_ORDER)
    }
}
