/*
 * Runs a command shaped like name(id). It resolves the id, focuses that widget on the page f and
 * then calls next. Any exception is logged and shown as a message, and next is not called.
 */
package com.obvetix.wms.base

import android.view.View
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.viewImpl.EditImpl

class SetFocus(cmd:String,f:BaseF): ExecuteAble(cmd,f){
    override fun execute(tmp: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            val id = cmd.substring(cmd.indexOf("(")+1,cmd.indexOf(")"))
            val _id = idOf(id.trim())
            val widget = f.idAt(_id)
            // An EditImpl also has its current text selected, but only when that text is
            // non-empty.
            if (widget is EditImpl){
                widget.requestFocus()
                val value = widget.value()
                if (!value.isNullOrEmpty()){
                    widget.selectAll()
                }
            }else if (widget is View){
                widget.requestFocus()
            }
            logComplete()
            next()
        }catch (e:Exception){
            Logger.log(cmd)
            f.showMsg(e.message ?: e.localizedMessage)
            Logger.log(e)
        }
    }
}
