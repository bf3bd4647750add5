/*
 * Reads a widget's command value. The unquoted argument is looked up as an id on the page, and
 * getCmdValue() is handed to func before next() continues. An empty id, an unknown widget or an
 * exception is logged and shown instead, and next() is not called.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

class GetValue
(cmd:String,
 f :BaseF
):ExecuteAble(cmd,f) {

    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            val s = cmd.substring(cmd.indexOf("(") + 1, cmd.indexOf(")"))
            val id = idOf(s.trim())
            // Both getValue() and getValue("") reach this branch, since each leaves an empty id.
            if (id.isNullOrEmpty()) {
                val e = Exception(" the pamara id isNullOrEmpty() at pageId = ${f.id()}")
                Logger.log(cmd)
                f.showMsg(e.message ?: e.localizedMessage)
                Logger.log(e)
            } else {
                val widget = f.idAt(id)
                if (widget == null) {
                    val e = Exception("cant find widget at id = $id and pageId = ${f.id()}")
                    Logger.log(cmd)
                    f.showMsg(e.message ?: e.localizedMessage)
                    Logger.log(e)
                } else {
                        func(widget.getCmdValue())
                    logComplete()
                    next()
                }
            }
        }catch (e:Exception){
            Logger.log(cmd)
            f.showMsg(e.message ?: e.localizedMessage)
            Logger.log(e)
        }
    }
}
