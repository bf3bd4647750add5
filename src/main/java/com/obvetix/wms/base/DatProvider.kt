/*
 * Defines keyed data lookup, per-key observer registration and clearing for command data.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.bus.Observer

interface DatProvider {

    operator fun get(key: String): Any?

    fun register(key: String, observer: Observer)

    fun clear()
}
