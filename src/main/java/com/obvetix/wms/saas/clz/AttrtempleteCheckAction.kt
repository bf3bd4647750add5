/*
 * Checks whether the receipt's warehouse SKU needs SN or tracking-code collection, and passes the
 * answer to AttrtempleteCheckResult.
 */
package com.obvetix.wms.saas.clz

class AttrtempleteCheckAction(
    private val fragment: LpnBatchReceiptF,
) : () -> Unit {

    override fun invoke() {
        fragment.checkCollectSnOrTrackingCode(ReceiptF.toReceipt?.warehouseSkuId, AttrtempleteCheckResult(fragment))
    }
}
