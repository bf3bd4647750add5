/*
 * Ignores the confirmed container details and asks the fragment whether put-away is needed,
 * handing the answer to PutAwayOrConfirmAction.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity

class ContainerPutAwayAction(private val fragment: LpnBatchReceiptF): (ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?) -> Unit {

    override fun invoke(details: ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?) {
        fragment.needPutAway(PutAwayOrConfirmAction(fragment))
    }
}
