/*
 * Holds one process-wide, lazily created Bus with helpers to register, unregister and publish.
 * publish passes this object as the sender.
 */
package com.obvetix.wms.base.bus

object GlobalBus {

    val THEME_CHANGED = "THEME_CHANGED"
    val EVENT_9999 = "event_9999"

    val THEME1 = "theme1"
    val THEME2 = "theme2"
    val THEME3 = "theme3"
    val THEME4 = "theme4"
    val bus: Bus by lazy {
        Bus()
    }

    fun register(event: String, observer: Observer) {
        bus.register(event, observer)
    }

    fun registerThemeChanged(observer: Observer) {
        bus.register(THEME_CHANGED, observer)
    }

    fun publish(event: String, value: String) {
        bus.notify(event, this, value)
    }

    fun unRegister(event: String, observer: Observer) {
        bus.unRegister(event, observer)
    }
}
