/*
 * Deletes one field from a map stored in f's shared data and hands the removed value to func. Both
 * arguments come from splitting the text between the first "(" and the last ")" on commas, each
 * trimmed and passed through idOf. A missing key passes null to func and continues. A non-map
 * value shows a message and stops the chain.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

class RemoveMapParamValue(cmd: String, f: BaseF) : ExecuteAble(cmd, f) {

    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            val pamaras =
                cmd.substring(cmd.indexOf("(") + 1, cmd.lastIndexOf(")")).split(",").map { it.trim() }
            val key = pamaras[0].idOf()
            val filedKey = pamaras[1].idOf()

            val params: Any? = f.dats().map()[key]
            if (params == null) {
                func(null)
                logComplete()
                next()

            } else if (params is Map<*, *>) {
                // Keys are converted with toString, so two original keys with the same text
                // collapse into one entry, and the later one wins.
                val map = mutableMapOf<String, Any?>()

                params.forEach { (t, u) ->
                    if (t.toString().trim() != filedKey) {
                        map[t.toString()] = u
                    }
                }

                // The value is read from the original map by the exact key, so a key that matched
                // only after trimming gives null here.
                func(params[filedKey])
                f.dats().map()[key] = map
                logComplete()
                next()

            } else {
                params.let {
                    Exception("except key -> value is Map but was ${it.javaClass}").let {
                        Logger.log(cmd)
                        Logger.log(it)
                        f.showMsg(it.message ?: it.localizedMessage)
                    }
                }
            }

        } catch (e: Exception) {
            f.showMsg(e.message ?: e.localizedMessage)
            Logger.log(cmd)
            Logger.log(e)
        }
    }
}
