/*
 * Fills the confirm-pick request parameters from the shared current task, pick_lpn and the given
 * qty.
 */
package com.obvetix.wms.saas.clz

import java.math.BigDecimal

class ConfirmWavePickAndThenParams(
    private val qty: BigDecimal?,
    private val f: ReplishF,
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(params: MutableMap<String, Any?>) {
        params["batchId"] = ReplishF.current?.detail?.batchId
        params["lpn"] = ReplishF.pick_lpn
        params["qty"] = qty
        val sns = f.recordedSns
        // serialNumberList is added only when serials were recorded, and holds their key values.
        if (!sns.isNullOrEmpty()) {
            params["serialNumberList"] = sns.map { it["key"] }
        }
    }
}
