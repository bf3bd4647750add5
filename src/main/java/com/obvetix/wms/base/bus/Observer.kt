/*
 * Callback receiving an event name, its sender and an optional string value.
 */
package com.obvetix.wms.base.bus

interface Observer {
    fun onEvent(event: String, from: Any, value: String?)
}
