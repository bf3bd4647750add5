/*
 * Runs a command shaped like name(key, field, value) that stores one field inside a map kept in
 * the page data under key. With no map there yet, a new one is created. An existing Map is copied
 * into a new map with trimmed string keys, the field is written into the copy, and the copy
 * replaces it. The value arrives through getValue's callback, and next is called only there.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

class SetMapParamValue(cmd: String, f: BaseF) :GetValueExecuteAble(cmd,f){
    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            val s = cmd.substring(cmd.indexOf("(")+1,cmd.lastIndexOf(")"))
            // This is a plain comma split, so set(a, b, c) gives [a, b, c]. Fewer than three parts
            // throws and lands in the catch.
            val ps = s.split(",")
            val key = idOf(ps[0].trim())
            val filedKey = idOf(ps[1].trim())
            val value = ps[2].trim()
            val map = f.dats().map()[key]

            if (map == null){
                getValue(dat,value){
                    f.dats().map()[key] = mutableMapOf(filedKey to it)
                    logComplete()
                    next()
                }
            }else if (map is Map<*, *>){
                val _map = mutableMapOf<String,Any?>()
                map.forEach { k, v ->
                    _map[k.toString().trim()] = v
                }
                getValue(dat,value){
                    _map[filedKey] = it
                    f.dats().map()[key] = _map
                    logComplete()
                    next()
                }
            }else{
                val e = Exception("except key -> value is Map but is ${map.javaClass.name}")
                Logger.log(cmd)
                Logger.log(e)
                f.showMsg(e.message ?: e.localizedMessage)
            }
        }catch (e:Exception){
            f.showMsg(e.message ?: e.localizedMessage)
            Logger.log(cmd)
            Logger.log(e)
        }
    }
}
