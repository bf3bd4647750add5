/*
 * Creates an empty SnDetail map whose String keys are compared case-insensitively.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SnDetail
import java.util.TreeMap

class PutSnsCacheInit : () -> TreeMap<String, SnDetail> {
    override fun invoke(): TreeMap<String, SnDetail> = TreeMap(String.CASE_INSENSITIVE_ORDER)
}
