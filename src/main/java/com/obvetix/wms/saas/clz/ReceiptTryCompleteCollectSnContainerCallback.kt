/*
 * Receives the possibly null container detail after confirmation. It then asks ReceiptF whether
 * put-away is needed and carries the detail on to ReceiptTryCompleteCollectSnPutAwayCallback.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity

class ReceiptTryCompleteCollectSnContainerCallback(
    private val receiptF: ReceiptF
) : (ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?) -> Unit {
    override fun invoke(
        detail: ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?
    ) {
        receiptF.needPutAway(
            ReceiptTryCompleteCollectSnPutAwayCallback(detail, receiptF)
        )
    }
}
