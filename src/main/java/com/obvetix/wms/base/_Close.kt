/*
 * Reads an id from between the command's parentheses and converts it with idOf. It then asks the
 * hosting BaseActivity to close by that id, then logs completion and calls next. An empty id or
 * any exception shows the message and stops without calling next.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

class _Close(cmd: String, f: BaseF) : ExecuteAble(cmd, f) {
    override fun execute(dat: TmpDat, func: (result: Any?) -> Unit, next: () -> Unit) {
        try {
            // For "close( a )" the text " a " is trimmed to "a". If there is no ")", substring
            // throws, and the catch below handles it.
            val _id = cmd.substring(cmd.indexOf("(") + 1, cmd.indexOf(")")).trim().idOf()
            if (_id.isNullOrEmpty()) {
                val e = Exception(" the value id isNullOrEmpty() at pageId = ${f.id()}")
                f.showMsg(e.message ?: e.localizedMessage)
                Logger.log(cmd)
                Logger.log(e)
                return
            }
            f.loadInput()
            (f.requireActivity() as BaseActivity).closeByCmd(_id)
            logComplete()
            next()
        } catch (e: Exception) {
            Logger.log(cmd)
            Logger.log(e)
            f.showMsg(e.message ?: e.localizedMessage)
        }
    }

}
