/*
 * Resolves a parser from a description string by trying the cache, then the subclass, then
 * reflection on a class name.
 */
package com.obvetix.wms.base.json

abstract class JsonParserProvider {
    private val cache by lazy { mutableMapOf<String, IJsonParser>() }
    fun getParser(desc: String?): IJsonParser? {
        return if (null == desc || desc.isEmpty()) {
            null
        } else {
            var tmp = cache[desc]
            if (tmp != null) {
                return tmp
            }
            tmp = saveAndGet(desc)
            if (tmp != null) {
                return tmp
            }
            try {
                // Treats desc as a class name with a no-argument constructor. Only these
                // reflective instances are cached here. A class that is not an IJsonParser, or
                // that fails to load, gives null.
                val p = Class.forName(desc).newInstance()
                when (p) {
                    is IJsonParser -> {
                        cache[desc] = p
                        p
                    }
                    else -> null
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    protected abstract fun saveAndGet(desc: String): IJsonParser?
}
