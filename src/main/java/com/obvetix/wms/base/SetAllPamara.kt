/*
 * Resolves its single argument through getValue and copies every entry of the resulting map into
 * f's shared data with load, with keys stringified and trimmed. A null value is treated as nothing
 * to copy, and the chain continues. Any other non-map value shows an error and stops.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

class SetAllPamara(cmd: String, f: BaseF) : GetValueExecuteAble(cmd, f) {

    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            val praData = cmd.substring(cmd.indexOf("(") + 1, cmd.lastIndexOf(")"))
            val idOrPath = praData.trim()

            this.getValue(dat, idOrPath) {
                if (it == null) {
                    logComplete()
                    next()
                    return@getValue
                }

                if (it !is Map<*, *>) {
                    // A String is reported with its content, any other type by its class name.
                    when (it) {
                        is String -> Exception("except pamara type is Map but is String = $it")
                        else -> Exception("except pamara type is Map but is String = ${it.javaClass.name}")
                    }.let { e ->
                        f.showMsg(e.message ?: e.localizedMessage)
                        Logger.log(cmd)
                        Logger.log(e)
                    }
                    return@getValue
                }

                // Entries are loaded in the map's iteration order, so of two keys that trim to the
                // same text, the later one is loaded last.
                it.forEach { (t, u) ->
                    f.dats().load("$t".trim(), u)
                }

                logComplete()
                next()
            }
        } catch (e: Exception) {
            f.showMsg(e.message ?: e.localizedMessage)
            Logger.log(cmd)
            Logger.log(e)
        }
    }
}
