/*
 * Each call returns a fresh, empty, insertion-ordered map of string maps, so callers never share
 * one.
 */
package com.obvetix.wms.saas.clz

import java.util.LinkedHashMap

object CacheFactory : Function0<MutableMap<String, MutableMap<String, String>>> {
    override fun invoke(): MutableMap<String, MutableMap<String, String>> {
        return LinkedHashMap<String, MutableMap<String, String>>()
    }
}
