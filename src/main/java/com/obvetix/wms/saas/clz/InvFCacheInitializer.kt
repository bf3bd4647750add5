/*
 * Each call returns a new, empty, insertion-ordered map of string maps.
 */
package com.obvetix.wms.saas.clz

object InvFCacheInitializer : () -> MutableMap<String, MutableMap<String, String>> {
    override fun invoke(): LinkedHashMap<String, MutableMap<String, String>> {
        return LinkedHashMap()
    }

}
