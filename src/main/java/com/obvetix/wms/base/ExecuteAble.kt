/*
 * Base for one parsed script command bound to a page. A subclass implements execute, hands any
 * result to func and calls next to let the following command run. It can use the shared helpers
 * for unquoting ids, checking whether the page is going away, logging, and showing errors on the
 * page.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

abstract class ExecuteAble(
    val cmd:String,
    val f :BaseF){


    var executed = false

    abstract  fun execute(dat :TmpDat,func :(Any?) -> Unit,next:() -> Unit)


    // strips the surrounding quotes when the id is written as a text literal
    fun idOf(_id:String)  = if (isText(_id)) subText(_id) else _id
    @JvmName("idOfExt") fun String.idOf() = idOf(this)
    fun isText(str:String) = str.startsWith("\"") && str.endsWith("\"")
    fun subText(str:String) = str.substring(1,str.length-1)

    fun isCanceled() = if (f.isDetached) true
                       else if (f.isRemoving) true
                       else  false


    fun logComplete(){
        Logger.log("Cmd execute completed -> \n$cmd \n at pageId = ${f.id()}\n")
    }

    fun logCmd() = Logger.log(cmd)

    fun logException(e: Exception) = Logger.log(e)

    fun showMsg(e: Exception) = f.showMsg(e.message ?: e.localizedMessage ?: e.javaClass.name)

}
