/*
 * Singleton function that returns a new, empty String-to-String mutable map on each call.
 */
package com.obvetix.wms.base

object TransDatFactory : () -> MutableMap<String, String> {
    override fun invoke(): MutableMap<String, String> {
        return mutableMapOf<String, String>()
    }
}
