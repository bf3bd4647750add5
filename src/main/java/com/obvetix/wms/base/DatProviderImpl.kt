/*
 * DatProviderImpl keeps command data in an insertion-ordered map created on first use, and Cmd
 * fills it through setAll() and empties it through clear(). load and get trim keys, so " a " and
 * "a" share one entry, but remove uses the key exactly as given. values() returns a copy, while
 * map() exposes the live map. NOTHING is an empty provider whose get always returns null.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.constant.Constant

class DatProviderImpl : DatProvider {
    private val map: MutableMap<String, Any?>  by lazy {
        linkedMapOf<String, Any?>()
    }

    fun values(): Map<String, Any?> {
        // Returns a snapshot that later writes to the provider do not change.
        return map.toMap()
    }

    /**
     * The live backing map; writes go straight into the provider.
     */
    fun map(): MutableMap<String, Any?> {
        return map
    }

    fun load(key: String, value: Any?) {
        map.put(key.trim(), value)
    }

    fun load(map: Map<String, Any?>) {
        map.forEach {
            this.map.put(it.key.trim(), it.value)
        }
    }

    fun clearDat() {
        map.clear()
    }

    fun remove(key: String) {
        map.remove(key)
    }

    override operator fun get(key: String): Any? {
        return map.get(key.trim())
    }


    override fun register(key: String, observer: Observer) {
    }

    /**
     * Has the same effect as clearDat.
     */
    override fun clear() {
        map.clear()
    }

    companion object {


        val NOTHING: DatProvider = object : DatProvider {
            override fun get(key: String): Nothing? = null

            override fun register(key: String, observer: Observer) {

            }

            override fun clear() {
            }
        }


        /**
         * Returns value when from equals Constant.NULL and otherwise returns from itself.
         */
        public fun valueOf(from: Any, value: String?): Any? {

            if (Constant.NULL == from) {
                return value
            } else {
                return from
            }
        }
    }
}
