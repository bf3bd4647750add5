/*
 * Contract for a bus keyed by event-name strings: register, notify, membership check.
 */
package com.obvetix.wms.base.bus

interface IBus {

    fun register(event: String, observer: Observer)

    fun notify(event: String, from: Any, value: String?)

    fun contain(event: String): Boolean
}
