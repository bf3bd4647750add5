/*
 * Builds a new, empty mutable map of string-keyed string maps on each call.
 */
package com.obvetix.wms.saas

object ReceiptAttrCacheFactory: () -> MutableMap<String, Map<String, String>> {
    override fun invoke(): MutableMap<String, Map<String, String>> {
        return mutableMapOf<String, Map<String, String>>()
    }

}
