/*
 * Final step of completing serial collection. A container detail is queued in
 * ReceiptF.toPutAwayDats only when put-away is wanted and the detail is not null. If _receiptDas
 * is empty, the receipt is queried again by its code in NORMAL mode and the done action navigates.
 * Otherwise it opens the put-away screen or raises the serial-collect-complete event.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity

class ReceiptTryCompleteCollectSnPutAwayCallback(
    private val detail: ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?,
    private val receiptF: ReceiptF
) : (Map<String, String>, Boolean) -> Unit {
    override fun invoke(
        map: Map<String, String>,
        putAway: Boolean
    ) {
        if (putAway && detail != null) {
            ReceiptF.toPutAwayDats.add(detail)
        }
        if (ReceiptF._receiptDas.isNullOrEmpty()) {
            val toReceipt1 = ReceiptF.toReceipt
            // A missing current receipt sends an empty receipt code.
            receiptF.askApiToQueryReceiptCode(
                toReceipt1?.receiptCode ?: "", "NORMAL", true,
                ReceiptTryCompleteCollectSnDoneAction(putAway, receiptF)
            )
        } else {
            if (putAway) {
                receiptF.startTo("receipt_putaway")
            } else {
                receiptF.onEvent(
                    BaseFragmentV1.EVENT_SN_COLLECT_COMPLETE,
                    receiptF,
                    null
                )
            }
        }
    }
}
