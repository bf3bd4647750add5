/*
 * Factory returning a new empty insertion-ordered map of string sets.
 */
package com.obvetix.wms.saas.clz

class ToPutSnsCacheInit : () -> LinkedHashMap<String, MutableSet<String>> {
    override fun invoke(): LinkedHashMap<String, MutableSet<String>> = linkedMapOf()
}
