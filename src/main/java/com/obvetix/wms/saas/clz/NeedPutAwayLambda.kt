/*
 * Calls func with the map and a flag that is true only when BATCH_QUICK_PUTAWAY maps to exactly
 * "true".
 */
package com.obvetix.wms.saas.clz

class NeedPutAwayLambda(private val func: (Map<String, String>, Boolean) -> Unit) : (Map<String, String>) -> Unit {

    override fun invoke(map: Map<String, String>) {
        func(map, "true" == map[LpnBatchReceiptF.BATCH_QUICK_PUTAWAY])
    }
}
