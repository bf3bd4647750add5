/*
 * Command clear(): empties the page's data store with clearDat, then continues the chain.
 */
package com.obvetix.wms.base

class Clear(f: BaseF) : ExecuteAble("clear()", f) {
    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        f.dats().clearDat()
        logComplete()
        next.invoke()
    }
}
