/*
 * Parses a command of the form name(id), loads the page's input and asks the hosting BaseActivity
 * to pop back to that id, then continues the chain.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

class CloseTo(cmd: String, f: BaseF) : ExecuteAble(cmd, f) {
    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            val id = cmd.substring(cmd.indexOf("(") + 1, cmd.indexOf(")")).trim().run {
                idOf(this)
            }
            // A null or empty resolved id shows a message and returns without calling next.
            if (id.isNullOrEmpty()) {
                val e = Exception(" the pamara id isNullOrEmpty() at pageId = ${f.id()}")
                Logger.log(cmd)
                Logger.log(e)
                f.showMsg(e.let { it.message?:it.localizedMessage })
                return
            }
            f.loadInput()
            (f.requireActivity() as BaseActivity).popToByCmd(id)
            logComplete()
            next.invoke()
        } catch (e: Exception) {
            Logger.log(cmd)
            Logger.log(e)
            f.showMsg(e.let { it.message?:it.localizedMessage })
        }
    }
}
