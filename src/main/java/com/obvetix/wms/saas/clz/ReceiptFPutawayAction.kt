/*
 * Sends a quick put-away request that moves one received container (dat.containerId) to toLocation
 * with autoPutaway YES. The response goes to ReceiptFPutawayCallback.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity

/**
 * 提交上架记录
 */
class ReceiptFPutawayAction(
    private val dat: ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean,
    private val toLocation: String,
    private val receipt: ReceiptF
): (Map<String, String>) -> Unit {
    /**
     * config is not read.
     */
    override fun invoke(config: Map<String, String>) {
        Net.post().url(Api.Receipt.PUTAWAY_BY_SPECIFIC)
            .withAction(Dats.id_quickPutaway())
            .loadPamara("containerId", dat.containerId)
            .loadPamara("toLocationCode", toLocation)
            .loadPamara("autoPutaway", "YES")
            .byF(receipt)
            .execute(ReceiptFPutawayCallback(receipt))
    }
}
