/*
 * Passes the page data entry named by the single unquoted argument to func and then calls next();
 * any failure is shown and logged and stops the chain.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

class GetPamara(
    cmd: String,
    f: BaseF
): ExecuteAble(cmd,f) {

    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            val s = cmd.substring(cmd.indexOf("(") + 1, cmd.indexOf(")"))
            val key = idOf(s.trim())
            func(f.dats().get(key))
            logComplete()
            next()
        }catch (e:Exception){
            f.showMsg(e.message ?: e.localizedMessage)
            Logger.log(cmd)
            Logger.log(e)
        }
    }
}
