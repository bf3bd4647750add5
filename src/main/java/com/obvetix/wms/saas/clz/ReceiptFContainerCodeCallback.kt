/*
 * Decides what happens after a receipt is confirmed, working on shared ReceiptF state
 * (toPutAwayDats, _receiptDas, toReceipt, bus). With needPutAway it queues the returned container
 * detail for put-away. In both modes an empty _receiptDas counts as finished. Otherwise the flow
 * returns to container entry or, when sn or tc is set, goes back to serial collection.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity

/**
 * 确认收货之后的回调
 */
class ReceiptFContainerCodeCallback(
    private val needPutAway: Boolean,
    private val receipt: ReceiptF,
    private val sn: Boolean,
    private val tc: Boolean
): (ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?) -> Unit {
    override fun invoke(detail: ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?) {
        if(needPutAway) {
            // A null detail is simply not queued.
            detail?.let {
                ReceiptF.toPutAwayDats.add(it)
            }
            if (ReceiptF._receiptDas.isEmpty()) {
                // The receipt code falls back to an empty string when toReceipt is null.
                receipt.askApiToQueryReceiptCode(ReceiptF.toReceipt?.receiptCode ?: "", "NORMAL", true, ReceiptTryCompleteCollectSnDoneAction(true, receipt))
            } else {
                // Put-away opens only if something is queued.
                if(ReceiptF.toPutAwayDats.size != 0) {
                    receipt.startTo("receipt_putaway")
                }
                receipt.setContainerNotice("tv")
            }
        } else {
            if(ReceiptF._receiptDas.isEmpty()) {
                receipt.completeAndRefreshDat()
            } else {
                if(sn || tc) {
                    (receipt.activity as BaseActivity).popTo(BaseFragmentV1.COLLECT_SN)
                    ReceiptF.bus.notify(BaseFragmentV1.EVENT_SN_COLLECT_COMPLETE, receipt, null)
                } else {
                    receipt.setContainerNotice("tv")
                }
            }
        }
    }
}
