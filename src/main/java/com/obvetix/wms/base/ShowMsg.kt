/*
 * Runs a command shaped like name(expr) that resolves expr through getValue and shows the result's
 * string as a message on the page, skipping empty text.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

class ShowMsg(cmd: String, f: BaseF) :GetValueExecuteAble(cmd,f) {
    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            val key = cmd.substring(cmd.indexOf("(")+1,cmd.lastIndexOf(")"))
            getValue(dat,key.trim()){
                val msg = it.toString()
                if (msg.isNotEmpty()){
                    f.showMsg(msg)
                }
            }
        }catch (e:Exception){
            Logger.log(cmd)
            Logger.log(e)
            f.showMsg(e.message ?: e.localizedMessage)
        }
    }
}
