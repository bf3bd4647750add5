/*
 * Command closeAll(): finishes the hosting activity if one is attached, then continues the chain.
 */
package com.obvetix.wms.base

class CloseAll(f: BaseF) : ExecuteAble("closeAll()", f) {
    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        f.activity?.finish()
        logComplete()
        next.invoke()
    }
}
