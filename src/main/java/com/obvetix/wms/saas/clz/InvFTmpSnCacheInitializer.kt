/*
 * Returns a new serial-detail map whose keys compare ignoring case, so serials that differ only in
 * case share one entry.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SnDetail
import java.util.TreeMap

object InvFTmpSnCacheInitializer : () -> TreeMap<String, SnDetail> {
    override fun invoke(): TreeMap<String, SnDetail> {
        return TreeMap(String.CASE_INSENSITIVE_ORDER)
    }

}
