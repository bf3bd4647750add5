/*
 * Steps a list widget on the current page back to its previous item. The id comes from between the
 * first ( and the first ) of the command text.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.weiget.viewImpl.ListImpl

class PreviousItem(cmd: String, f: BaseF) : ExecuteAble(cmd, f) {
    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            val id = idOf(cmd.substring(cmd.indexOf("(") + 1, cmd.indexOf(")")).trim())
            val g = f.idAt(id)
            // A null lookup, a widget that is not a ListImpl, or an exception such as a missing
            // parenthesis is logged and shown, and next is not called.
            if (g == null) {
                logCmd()
                val e = Exception("cant find widget at id = $id pageId = ${f.id()}")
                logException(e)
                showMsg(e)
            } else {
                if (g is ListImpl) {
                    g.previousItem()
                    logComplete()
                    next()
                } else {
                    logCmd()
                    val e = Exception("except wiget is ListImple but was ${g.javaClass}")
                    logException(e)
                    showMsg(e)
                }
            }
        } catch (e: Exception) {
            logCmd()
            logException(e)
            showMsg(e)
        }
    }
}
