/*
 * Posts f's current data to a URL taken from the command and, on success, stores the response data
 * in dat before continuing. loadInput runs first, then all values of f.dats() are sent as
 * parameters. The callback routes three outcomes: no parsed entity shows the raw response, an
 * entity flagged as error shows its message, and any other response runs loadTmpDat and next.
 * Failures and exceptions only show and log the error, so next is not called.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.entity.AnyEntity
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net

class Request(cmd: String, f: BaseF) : ExecuteAble(cmd, f) {

    /**
     * The response is stored only if this step is neither cancelled nor executed; otherwise dat
     * keeps its previous any.
     */
    fun loadTmpDat(_tmp: Any?, tmp: TmpDat) {
        if (this.isCanceled()) { return }
        if (this.executed) { return }

        tmp.any = _tmp
    }

    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            val url = cmd.substring(cmd.indexOf("(") + 1, cmd.lastIndexOf(")")).trim().idOf()
            // loadInput runs before dats().values() is read for the posted parameters.
            f.loadInput()
            Net.post()
                .url(url = url)
                .loadPamaras(f.dats().values())
                .byF(f)
                .execute(object : Callback<AnyEntity>() {
                    override fun onComplete(t: AnyEntity?, responseMsg: String) {
                        Logger.log(responseMsg)
                        if (t == null) {
                            f.showMsg(responseMsg)
                        } else if (t.error()) {
                            f.showMsg(t._msg(), responseMsg)
                        } else {
                            loadTmpDat(t.data, dat)
                            logComplete()
                            next()
                        }
                    }

                    override fun onFailed(msg: String) {
                        Logger.log(cmd)
                        Logger.log(msg)
                        f.showMsg(msg)
                    }

                })

        } catch (e: Exception) {
            Logger.log(cmd)
            Logger.log(e)
            f.showMsg(e.message ?: e.localizedMessage)
        }
    }
}
