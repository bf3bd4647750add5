/*
 * Runs a command that resolves a widget by id, fetches a value through getValue and passes it to
 * the spinner's setSelectStore before calling next. A missing widget, or one that is not a
 * SpinnerImpl, is logged and shown as a message, and the chain stops there.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl

class SetSelectStore(cmd:String,f:BaseF): GetValueExecuteAble(cmd,f){
    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            // cmd arguments: (widgetId, value)
            val id = cmd.substring(cmd.indexOf("(")+1,cmd.indexOf(",")).trim()
            val _id = idOf(id)

            val widget = f.idAt(_id)


            if (widget == null){
                val e = java.lang.Exception("cant find widget at id ->$_id")

                Logger.log(cmd)
                f.showMsg(e.message ?: e.localizedMessage)
                Logger.log(e)
            }else if (widget is SpinnerImpl){
                // The value runs from the first comma to the last closing parenthesis, so in
                // set(s, f(x)) it is f(x).
                getValue(dat,cmd.substring(cmd.indexOf(",") +1,cmd.lastIndexOf(")")).trim()){
                    widget.setSelectStore(it)
                    logComplete()
                    next()
                }
            }else{
                val e = java.lang.Exception("Except wisget is SpinnerImpl but was ->${widget.javaClass}")
                Logger.log(cmd)
                f.showMsg(e.message ?: e.localizedMessage)
                Logger.log(e)
            }
        }catch (e:Exception){
            Logger.log(cmd)
            f.showMsg(e.message ?: e.localizedMessage)
            Logger.log(e)
        }
    }
}
