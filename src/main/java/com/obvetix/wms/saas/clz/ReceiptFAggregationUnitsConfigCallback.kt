/*
 * Reads a receipt configuration map and runs one of two supplied actions depending on whether unit
 * aggregation is on.
 */
package com.obvetix.wms.saas.clz

internal class ReceiptFAggregationUnitsConfigCallback(
    private val yes: ()->Unit,
    private val no: ()->Unit,
) : (Map<String, String>)->Unit {
    /**
     * Only the exact string "true" selects aggregation; a missing key or any other value runs no.
     */
    override fun invoke(conifg: Map<String, String>) {
        // The comparison is case-sensitive, so "TRUE" runs no.
        if (conifg[ReceiptF.aggregation_receipt_units] == "true") {
            yes()//汇总
        } else {
            no()//不汇总
        }
    }
}
