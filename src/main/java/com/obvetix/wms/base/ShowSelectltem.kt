/*
 * A command step that opens the selection dialog of the SpinnerImpl widget named inside the
 * command's parentheses. A missing widget, a widget of another type or any exception is logged and
 * shown, and next is not called in those cases.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl

class ShowSelectltem(cmd: String, f: BaseF) : ExecuteAble(cmd, f) {
    override fun execute(tmp: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            val s = cmd.substring(cmd.indexOf("(") + 1, cmd.indexOf(")"))
            // Unlike ShowPage, this trims the argument before lookup, so "open( s1 )" resolves
            // "s1".
            val _id = idOf(s.trim())
            val widget = f.idAt(_id)
            if (widget == null) {
                val e = Exception("cant not find widget at id = $_id")
                Logger.log(cmd)
                f.showMsg(e.message ?: e.localizedMessage)
                Logger.log(e)
            } else if (widget is SpinnerImpl) {
                widget.showDialog()
                logComplete()
                next()
            } else {
                val e = Exception(
                    "Except widget at id = $_id type is Spinner but was " +
                            widget.javaClass.name
                )
                Logger.log(cmd)
                f.showMsg(e.message ?: e.localizedMessage)
                Logger.log(e)
            }
        } catch (e: Exception) {
            Logger.log(cmd)
            f.showMsg(e.message ?: e.localizedMessage)
            Logger.log(e)
        }
    }

}
