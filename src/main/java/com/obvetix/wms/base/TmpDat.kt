/*
 * Holds one untyped value, read whole through data() or by key through _data() when that value is
 * a Map.
 */
package com.obvetix.wms.base

/**
 * 临时数据缓存区
 */
class TmpDat {
    var any:Any? = null
    fun data(): Any? = any

    /**
     * Returns null when nothing is stored and throws when the stored value is not a Map.
     */
    fun _data(key: String): Any? {
        val map = any ?: return null
        return when (map) {
            is Map<*, *> -> {
                map.get(key)
            }
            else -> {
                throw Exception("Except data type is Map ; but is ${map.javaClass.name}")
            }
        }
    }

    fun clear() {
        any = null
    }
}
