/*
 * Fills serial-check request parameters with the serials given at construction and the current
 * receipt's warehouse SKU.
 */
package com.obvetix.wms.saas.clz

internal class ReceiptFCheckSnsParams(private val list: List<String>) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(it: MutableMap<String, Any?>) {
        // Overwrites these request fields; warehouseSkuId is null when there is no current
        // receipt.
        it["serialNumbers"] = list
        it["warehouseSkuId"] = ReceiptF.toReceipt?.warehouseSkuId
    }
}
