/*
 * Each call returns a new, empty LinkedHashMap, which keeps keys in insertion order.
 */
package com.obvetix.wms.saas

import java.util.LinkedHashMap

object NameCacheInitializer : () -> MutableMap<String, String> {
    override fun invoke(): MutableMap<String, String> = LinkedHashMap()
}
