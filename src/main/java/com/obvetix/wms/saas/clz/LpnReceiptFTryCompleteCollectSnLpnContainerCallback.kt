/*
 * Receives the container detail produced by confirmAt and asks lpnReceiptF whether put-away is
 * needed. It binds the detail into the callback that acts on that answer.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity

/**
 * Wraps the confirmed container detail so the put-away decision can carry it forward.
 */
internal class LpnReceiptFTryCompleteCollectSnLpnContainerCallback(
    private val lpnReceiptF: LpnReceiptF
) : (ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?) -> Unit {
    override fun invoke(detailsBean: ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?) {
        lpnReceiptF.needPutAway(
            LpnReceiptFTryCompleteCollectSnLpnPutAwayCallback(
                detailsBean,
                lpnReceiptF
            )
        )
    }
}
