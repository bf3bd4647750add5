/*
 * Fills the confirm-pick request parameters: batchId from the shared current task, lpn from
 * pick_lpn, and the given qty.
 */
package com.obvetix.wms.saas.clz

import java.math.BigDecimal

class ConfirmWavePickParams(
    private val qty: BigDecimal?,
    private val f: ReplishF,
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(params: MutableMap<String, Any?>) {
        params["batchId"] = ReplishF.current?.detail?.batchId
        params["lpn"] = ReplishF.pick_lpn
        params["qty"] = qty
        val sns = f.recordedSns
        // Recorded serials, when there are any, go in as their key values.
        if (!sns.isNullOrEmpty()) {
            params["serialNumberList"] = sns.map { it["key"] }
        }
    }
}
