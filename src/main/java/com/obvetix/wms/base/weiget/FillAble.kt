/*
 * Contract for widgets that write their value into a map under a key.
 */
package com.obvetix.wms.base.weiget

interface FillAble {
    fun key(key:String)

    fun fill(map:MutableMap<String, Any?>)
}
