/*
 * Reads one field from a map held in the page data. The first argument names the entry in
 * f.dats().map() and the second names the field. That value goes to func, or null when no entry
 * exists, and then next() runs. A value that is not a map, or any error, shows a message and stops
 * the chain.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

class GetMapParamValue(
    cmd:String,
    f:BaseF
):ExecuteAble(cmd,f) {

    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            // For example getMapParamValue("order","qty") gives key order and field qty; with one
            // argument, ps[1] throws and the catch handles it.
            val pamaras = cmd.substring(cmd.indexOf("(")+1, cmd.lastIndexOf(")"))
            val ps = pamaras.split(",")
            val key = idOf(ps[0].trim())
            val filedKey = idOf(ps[1].trim())
            val map = f.dats().map().get(key)
            if (map == null) {
                func(null)
                logComplete()
                next()
            }
            else if (map is Map<*,*>){
            func(map.get(filedKey))
                logComplete()
                next()
            }
            else {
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
