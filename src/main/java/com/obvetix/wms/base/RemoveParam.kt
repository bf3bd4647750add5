/*
 * Removes the entry named by the single argument from f's shared data, passes Unit to func and
 * continues the chain; any exception shows a message and stops it.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

class RemoveParam(cmd: String, f: BaseF) : ExecuteAble(cmd, f) {

    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            val pamaras = cmd.substring(cmd.indexOf("(") + 1, cmd.indexOf(")"))
            val key = pamaras.trim().idOf()

            f.dats().remove(key)
            func(Unit)
            logComplete()
            next()

        } catch (e: Exception) {
            f.showMsg(e.message ?: e.localizedMessage)
            Logger.log(cmd)
            Logger.log(e)
        }
    }
}
