/*
 * Parses a command of the form name(listId, gridId), looks up both widgets on the page and passes
 * the grid widget to the list widget's bindGridText. Every failure logs the command and the error,
 * shows the message and returns without calling next, so the command chain stops there.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.viewImpl.ListImpl

/**
 * used bindGridText(listId, gridId)
 * binds the text of the grid widget to the list widget
 */
class BindGridText(cmd: String, f: BaseF) : ExecuteAble(cmd, f) {
    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            // The list id is the text between the first "(" and the first ","; for example
            // "bindGridText( a , b )" gives idOf("a").
            val id =
                cmd.substring(cmd.indexOf("(") + 1, cmd.indexOf(",")).trim().run { idOf(this) }
            val grid =
                cmd.substring(cmd.indexOf(",") + 1, cmd.indexOf(")")).let { idOf(it.trim()) }
            val w = f.idAt(id)
            if (w == null) {
                val e = Exception("cant find widget at  id = $id pageId = ${f.id()}")
                Logger.log(cmd)
                Logger.log(e)
                f.showMsg(e.let { it.message ?: it.localizedMessage })
                return
            }
            // Only the list widget is type-checked; the grid widget is passed on as found.
            if (w !is ListImpl) {
                val e = Exception("except wiget is ListImple but was ${w.javaClass}")
                Logger.log(cmd)
                Logger.log(e)
                f.showMsg(e.let { it.message ?: it.localizedMessage })
                return
            }
            val m = f.idAt(grid)
            if (m == null) {
                val e = Exception("cant find widget at  id = $grid pageId = ${f.id()}")
                Logger.log(cmd)
                Logger.log(e)
                f.showMsg(e.let { it.message ?: it.localizedMessage })
                return
            }
            w.bindGridText(m)
            logComplete()
            next.invoke()
        } catch (e: Exception) {
            Logger.log(cmd)
            Logger.log(e)
            f.showMsg(e.let { it.message ?: it.localizedMessage })
            return
        }

    }
}
