/*
 * Dismisses CycleF's dialog, then queries the code at the picked position, reporting misses
 * through QuertAsSnNotFoundMsgAfterPick.
 */
package com.obvetix.wms.saas.clz

class QuertAsSnPickAction(private val f: CycleF, private val list: List<String>) : Function1<Int, Unit> {
    override fun invoke(pos: Int) {
        f.dialog().dismiss()
        val code = list[pos]
        f.query(code, QuertAsSnNotFoundMsgAfterPick(f))
    }

}
