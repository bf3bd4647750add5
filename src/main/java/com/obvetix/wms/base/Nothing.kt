/*
 * Fallback for unrecognised commands: it reports the command text and never calls next, so the
 * chain stops.
 */
package com.obvetix.wms.base

class Nothing(cmd: String, f: BaseF) : ExecuteAble(cmd, f) {
    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        val e = Exception("unSupport cmd = $cmd")
        logException(e)
        showMsg(e)
    }
}
