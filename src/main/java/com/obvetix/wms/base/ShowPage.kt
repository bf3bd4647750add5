/*
 * A command step that moves the hosting activity to a page id taken from the command text. next
 * runs only once navigation has started, and any failure is logged and shown rather than thrown.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

/**
 * Opens the page whose id is taken from the command's argument in parentheses.
 */
class ShowPage(cmd: String, f: BaseF) : ExecuteAble(cmd, f) {
    override fun execute(
        dat: TmpDat,
        func: (Any?) -> Unit,
        next: () -> Unit
    ) {
        try {
            // Takes the text between the first "(" and the first ")", so "show(P01)" gives "P01".
            // A missing ")" makes substring throw, and the catch below handles that.
            val s = cmd.substring(cmd.indexOf("(") + 1, cmd.indexOf(")"))
            val _id = idOf(s)
            if (_id.isNullOrEmpty()) {
                val e = Exception(" the pamara id isNullOrEmpty() at pageId = ${f.id()}")
                f.showMsg(e.message ?: e.localizedMessage)
                Logger.log(cmd)
                Logger.log(e)
            } else {
                f.loadInput()
                (f.requireActivity() as BaseActivity).startToByCmd(_id)
                logComplete()
                next()
            }
        } catch (e: Exception) {
            Logger.log(cmd)
            Logger.log(e)
            f.showMsg(e.message ?: e.localizedMessage)
        }
    }

}
