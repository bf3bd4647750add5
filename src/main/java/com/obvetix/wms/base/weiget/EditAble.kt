/*
 * Contract for editable inputs: focus query and request, a validation pattern, callback checks, an
 * ordering index, an error message and clearing.
 */
package com.obvetix.wms.base.weiget

interface EditAble {
    fun hasFocus():Boolean

    fun regex(regse:String?)

    fun checkFunc(func: (IWidget, (Boolean)->Unit)->Unit)

    fun checkIt(func:(Boolean)->Unit)

    fun index(index:Int)

    fun index():Int

    fun errMsg(errMsg: String?)

    fun errMsg():String

    fun ignore():Boolean

    fun clear()

    fun tryRequestFocus()
}
