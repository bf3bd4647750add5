/*
 * Chooses the step after container confirmation: go to put-away when needed, otherwise finish the
 * receipt or reset serial-number collection for another round.
 */
package com.obvetix.wms.saas.clz

import java.math.BigDecimal

class PutAwayOrConfirmAction(private val fragment: LpnBatchReceiptF) : (Map<String, String>, Boolean) -> Unit {

    override fun invoke(map: Map<String, String>, need: Boolean) {
        if (need) {
            fragment.startTo("receipt_putaway")
        } else {
            if (ReceiptF._receiptDas.isNullOrEmpty()) {
                // The receipt code is read before clearReceiptDat runs; a missing code becomes an
                // empty string for the LPN query.
                val code = ReceiptF.toReceipt?.receiptCode ?: ""
                fragment.clearReceiptDat()
                fragment.askApiToQueryReceiptCode(code, "LPN", true, ReceiptCompleteAction(fragment))
            } else {
                fragment.snCollectedQty = BigDecimal.ZERO
                fragment.recordedSns.clear()
                fragment.snCache.clear()
                //清理历史记录
                fragment.listAt("list")?.setValue(null)
                fragment.updateSnIndex("index")
            }
        }
    }
}
