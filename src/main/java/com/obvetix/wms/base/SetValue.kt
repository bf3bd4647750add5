/*
 * Runs a command shaped like name(id, value) that writes a resolved value into a page widget
 * through setCmdValue and then calls next.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

class SetValue(cmd:String,f:BaseF):GetValueExecuteAble(cmd,f){
    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            val id = cmd.substring(cmd.indexOf("(")+1,cmd.indexOf(",")).trim()
            val _id = idOf(id)
            // An empty resolved id or a missing widget is reported and returns early without next,
            // so later commands do not run.
            if (_id.isNullOrEmpty()){
                val e = java.lang.Exception(" the pamara id isNullOrEmpty() at pageId = ${f.id()}")
                Logger.log(cmd)
                f.showMsg(e.message ?: e.localizedMessage)
                Logger.log(e)
                return
            }
            val view = f.idAt(_id)
            if (view == null){
                val e = java.lang.Exception("cant find widget at id = $_id")
                Logger.log(cmd)
                f.showMsg(e.message ?: e.localizedMessage)
                Logger.log(e)
                return
            }
            // Only the id stops at the first comma, so the value may itself contain commas: set(a,
            // x, y) gives the value x, y.
            val _value =cmd.substring(cmd.indexOf(",")+1,cmd.lastIndexOf(")")).trim()

            getValue(dat,_value){
                view.setCmdValue(it)
                logComplete()
                next()
            }
        }catch (e:Exception){
            Logger.log(cmd)
            f.showMsg(e.message ?: e.localizedMessage)
            Logger.log(e)
        }
    }
}
