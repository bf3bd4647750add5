/*
 * Appends a value to a list kept in the shared data map of f, under a key read from cmd. An absent
 * key gets a new one-element list, and a List gets a copy with the value appended. Any other type
 * is shown and logged without calling func or next.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

internal class AddListParamValue(cmd: String,f: BaseF): GetValueExecuteAble(cmd,f){
    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {

            // For cmd "add(k, x)" the key is idOf("k") and the value text is "x". The first "(",
            // "," and ")" mark the bounds, so a value containing ")" is cut there.
            val key = idOf(
                cmd.substring(
                cmd.indexOf("(") + 1,
                cmd.indexOf(",")
            ).trim()
            )
            val value = cmd.substring(
                cmd.indexOf(",") + 1,
                cmd.indexOf(")")
            ).trim()
            val map = f.dats().map()
            val obj = map[key]
            if (obj == null) {
                // A null result still reaches func but leaves the map unchanged.
                getValue(dat,value){
                    func(it)
                    if(it!=null){
                        f.dats().map()[key] = mutableListOf(it)
                    }
                    logComplete()
                    next()
                }
            } else if (obj is List<*>) {
                getValue(dat,value){
                    func(it)
                    if(it!=null){
                        // The stored list is copied, and the copy with the value appended replaces
                        // it under the same key.
                        val list = (obj as List<Any>).toMutableList()
                        list.add(it)
                        f.dats().map()[key] = list
                    }
                    logComplete()
                    next()
                }
            } else {
                val excpEx = Exception("except key -> value is List<Any> but is ${obj.javaClass.name}")
                Logger.log(cmd)
                Logger.log(excpEx)
                f.showMsg(excpEx.message ?: excpEx.localizedMessage)
            }
        } catch (e: Exception) {
            // After a parse or lookup failure the message is shown and next is not called.
            f.showMsg(e.message ?: e.localizedMessage)
            Logger.log(cmd)
            Logger.log(e)
        }
    }
}
