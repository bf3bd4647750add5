/*
 * Command close(): loads the page's input and asks the hosting BaseActivity to close this page,
 * then continues the chain.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

class Close(f: BaseF) : ExecuteAble("close()", f) {
    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            f.loadInput()
            (f.activity as BaseActivity?)?.closeByCmd(f)
            logComplete()
            next.invoke()
        } catch (e: Exception) {
            Logger.log(cmd)
            f.showMsg(e.let { it.message ?: it.localizedMessage })
            Logger.log(e)

        }
    }
}
