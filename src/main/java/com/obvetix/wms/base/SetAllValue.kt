/*
 * Resolves its argument through getValue and, for each entry of the resulting map, passes the
 * value to the object f.idAt returns for that key through setCmdValue. Null continues the chain,
 * and a non-map value stops it with a message.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

class SetAllValue(cmd: String, f: BaseF) : GetValueExecuteAble(cmd, f) {

    override fun execute(_dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            val praData = cmd.substring(cmd.indexOf("(") + 1, cmd.lastIndexOf(")"))
            val idOrPathIndex = praData.trim()

            this.getValue(_dat, idOrPathIndex) {
                if (it == null) {
                    logComplete()
                    next()
                    return@getValue
                }

                if (it !is Map<*, *>) {
                    when (it) {
                        is String -> Exception("except pamara type is Map but is String and value = $it")
                        else -> Exception("except pamara type is Map but is ${it.javaClass.name}")
                    }.let { e ->
                        f.showMsg(e.message ?: e.localizedMessage)
                        Logger.log(cmd)
                        Logger.log(e)
                    }
                    return@getValue
                }

                // Keys for which idAt returns null are skipped silently. Unlike SetAllPamara, the
                // keys here are not trimmed before lookup.
                it.forEach { (t, u) ->
                    f.idAt(t.toString())?.run {
                        this.setCmdValue(u)
                    }
                }

                logComplete()
                next()
            }
        } catch (e: Exception) {
            Logger.log(cmd)
            f.showMsg(e.message ?: e.localizedMessage)
            Logger.log(e)
        }
    }
}
