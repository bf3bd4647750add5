/*
 * Creates a new, empty mutable map from String keys to SnControlData on each call.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.saas.entity.SnControlData

object SnControlCacheFactory: () -> MutableMap<String, SnControlData> {
    override fun invoke(): MutableMap<String, SnControlData> {
        return mutableMapOf<String, SnControlData>()
    }
}
