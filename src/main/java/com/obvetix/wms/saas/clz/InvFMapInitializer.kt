/*
 * Each call returns a new, empty, insertion-ordered map of values.
 */
package com.obvetix.wms.saas.clz

object InvFMapInitializer : () -> MutableMap<String, Any> {
    override fun invoke(): LinkedHashMap<String, Any> {
        return LinkedHashMap()
    }
    
}
