/*
 * Ignores the map it receives and passes func Dats.config[key], or defaultValue when that key is
 * missing.
 */
package com.obvetix.wms.saas

class ConfigAtCallback(val func: (String) -> Unit, val key: String, val defaultValue: String) : (Map<String, String>) -> Unit {
    override fun invoke(it: Map<String, String>) {
        func(Dats.config.get(key) ?: defaultValue)
    }
}
