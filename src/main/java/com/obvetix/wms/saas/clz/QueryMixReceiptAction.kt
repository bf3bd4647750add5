/*
 * Picks the step after a mix-receipt query. With no receipt details, it looks for unclosed
 * containers and may offer to close them. Otherwise it opens the LPN screen.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

class QueryMixReceiptAction(private val fragment: MixReceiptF) :() -> Unit{

    override fun invoke() {
        val receiptEntity: ReceiptEntity? = ReceiptF.receiptEntity
        if (receiptEntity?.data?.receiptDetails.isNullOrEmpty()) {
            fragment.autoQueryUnclosedContainers(ConfirmCloseUnclosedAction(fragment))
        } else {
            fragment.startTo(MixReceiptF.RECEIPT_LPN)
        }
    }

}
