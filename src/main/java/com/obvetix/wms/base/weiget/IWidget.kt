/*
 * Contract for template widgets: setting and reading a value in raw and string form, a dats
 * string, visibility, event bindings, an id, a support hook, a callback run after parsing
 * completes, loading from a map, a separate command value, a linked ViewBase and a hide-if-null
 * switch.
 */
package com.obvetix.wms.base.weiget

import com.obvetix.wms.base.weiget.support.SupportAble
import com.tmall.wireless.vaf.virtualview.core.ViewBase

interface IWidget {
    fun parseComplete()

    fun setValue(any: Any?)

    fun valueAsString():String?

    fun value():Any?

    fun dats():String?

    fun dats(dats:String?)

    fun changeVisibility(visibility:Int)

    /***
     * @param event event to set, TouchEvent or CheckedChangedEvent
     * use TextChangedEvent for EditText
     * */
    fun event(event:String?):String?

    fun event(key:String, value:String)

    fun support(support:SupportAble)

    fun id(tag:String)

    fun id():String

    fun afterParseComplete(func:()->Unit)

    fun load(map:MutableMap<String, Any?>)

    fun setCmdValue(any:Any?)

    fun getCmdValue(): Any?

    fun withViewBase(viewBase: ViewBase)

    fun hideIfNull(_hideIfNull:Boolean)
}
