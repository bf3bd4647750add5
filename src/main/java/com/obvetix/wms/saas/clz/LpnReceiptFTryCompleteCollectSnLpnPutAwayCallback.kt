/*
 * Acts on the put-away decision for a confirmed LPN line. It queues the detail for put-away when
 * asked, then either re-queries the receipt as type "LPN" and finishes through the done action, or
 * stays in the current flow.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity

/**
 * Called once put-away is decided for a confirmed LPN container line.
 */
internal class LpnReceiptFTryCompleteCollectSnLpnPutAwayCallback(
    private val detailsBean: ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?,
    private val lpnReceiptF: LpnReceiptF
) : (Map<String, String>, Boolean) -> Unit {
    override fun invoke(map: Map<String, String>, putAway: Boolean) {
        // A null detail is never queued, even when put-away is requested.
        if (putAway && detailsBean != null) {
            // toPutAwayDats lives on ReceiptF, so queued details outlive this callback.
            ReceiptF.toPutAwayDats.add(detailsBean)
        }
        // Receipt is re-queried only when no local receipt data remains; a missing receipt code is
        // sent as an empty string.
        if (ReceiptF._receiptDas.isNullOrEmpty()) {
            // The done action receives putAway, so the page chosen after the re-query can still
            // open put-away.
            lpnReceiptF.askApiToQueryReceiptCode(
                ReceiptF.toReceipt?.receiptCode ?: "",
                "LPN",
                true,
                LpnReceiptFTryCompleteCollectSnLpnDoneAction(putAway, lpnReceiptF)
            )
        } else {
            // Otherwise stay in the flow: go to put-away or report SN collection complete.
            if (putAway) {
                lpnReceiptF.startTo("receipt_putaway")
            } else {
                lpnReceiptF.onEvent(
                    BaseFragmentV1.EVENT_SN_COLLECT_COMPLETE,
                    lpnReceiptF,
                    null
                )
            }
        }
    }
}
