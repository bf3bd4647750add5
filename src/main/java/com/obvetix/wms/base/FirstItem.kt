/*
 * Moves a list widget to its first item. The unquoted id inside the parentheses is looked up on
 * the page, and only a ListImpl gets firstItem() and then next(). A missing widget, another widget
 * type or any exception is logged and shown instead, and next() is not called, so later commands
 * in the chain do not run.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.viewImpl.ListImpl

class FirstItem(
    cmd:String,
    f:BaseF
):ExecuteAble(cmd,f) {

    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            // Takes the text up to the first ")", e.g. firstItem("list1") gives "list1" before
            // unquoting.
            val s = cmd.substring(cmd.indexOf("(")+1, cmd.indexOf(")"))
            val id = idOf(s.trim())
            val widget = f.idAt(id)
            if (widget == null){
                Logger.log(cmd)
                val e = Exception("cant find widget at  id = $id pageId = ${f.id()}")
                Logger.log(e)
                f.showMsg(e.message ?: e.localizedMessage)
            }else{
                if(widget is ListImpl){
                    widget.firstItem()
                    logComplete()
                    next()
                }
                else {
                    Logger.log(cmd)
                    val e = Exception("except wiget is ListImple but was ${widget.javaClass}")
                    Logger.log(e)
                    f.showMsg(e.message ?: e.localizedMessage)
                }
            }
        } catch (e: Exception) {
            Logger.log(cmd)
            Logger.log(e)
            f.showMsg(e.message ?: e.localizedMessage)
        }
    }

}
