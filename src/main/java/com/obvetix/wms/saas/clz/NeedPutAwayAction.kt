/*
 * Calls func with the map, plus true only if MIX_QUICK_PUTAWAY_ARTIF maps to "true".
 */
package com.obvetix.wms.saas.clz

class NeedPutAwayAction(private val func: (Map<String, String>, Boolean) -> Unit) :
    (Map<String, String>) -> Unit {
    override fun invoke(it: Map<String, String>) {
        func.invoke(it, "true" == it[MixReceiptF.MIX_QUICK_PUTAWAY_ARTIF])
    }
}
