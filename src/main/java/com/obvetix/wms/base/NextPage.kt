/*
 * Runs the next() command: it reads the page input, then starts the next page, and continues the
 * chain only if neither step throws.
 */
package com.obvetix.wms.base

//next()
class NextPage(f: BaseF) : ExecuteAble("next()", f) {
    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            f.loadInput()
            f.startNextByCmd()
            logComplete()
            next()
        } catch (e: Exception) {
            logCmd()
            logException(e)
            showMsg(e)
        }
    }
}
