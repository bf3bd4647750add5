/*
 * Removes a value from a list stored in the page's dats map. The key and the value are split at
 * the first comma, the value is resolved through getValue, and the map entry is replaced by a
 * filtered copy.
 */
package com.obvetix.wms.base

class RemoveListParamValue(cmd: String, f: BaseF) : GetValueExecuteAble(cmd, f) {
    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            val key = idOf(cmd.substring(cmd.indexOf("(") + 1, cmd.indexOf(",")).trim())
            val value = cmd.substring(cmd.indexOf(",") + 1, cmd.indexOf(")")).trim()
            val l = f.dats().map()[key]
            // An absent key is not an error, and the command simply completes.
            if (l == null) {
                logComplete()
                next()
            } else {
                if (l is List<*>) {
                    getValue(dat, value) {
                        func(it)
                        // func gets the resolved value even when it is null. A null value leaves
                        // the list unchanged, but the chain still continues. Every equal element
                        // is dropped, so [a, b, a] minus a gives [b].
                        if (it != null) {
                            val l1 = ArrayList<Any?>()
                            l.forEach { v ->
                                if (it != v)
                                    l1.add(v)
                            }
                            f.dats().map()[key] = l1
                        }
                        logComplete()
                        next()
                    }
                } else {
                    val e = java.lang.Exception("except key -> value is List<Any> but was ${l.javaClass}")
                    logCmd()
                    logException(e)
                    showMsg(e)
                }
            }
        } catch (e: Exception) {
            showMsg(e)
            logCmd()
            logException(e)
        }
    }
}
