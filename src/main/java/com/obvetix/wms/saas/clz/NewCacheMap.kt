/*
 * Factory that returns a new, empty mutable map on each call.
 */
package com.obvetix.wms.saas.clz

object NewCacheMap: () -> Map<String, Map<String, String>> {
    override fun invoke(): Map<String, Map<String, String>> {
        return mutableMapOf()
    }
}
