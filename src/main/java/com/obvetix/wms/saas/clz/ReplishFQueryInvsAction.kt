/*
 * Adapts askApi2QueryInvs to a two-argument callback; a null warehouseSkuId is passed through
 * unchanged.
 */
package com.obvetix.wms.saas.clz

/**
 * Forwards to the inventory query for a warehouse and optional SKU.
 */
class ReplishFQueryInvsAction(private val owner: ReplishF) : Function2<String, String?, Unit> {

    override fun invoke(warehouseId: String, warehouseSkuId: String?) {
        owner.askApi2QueryInvs(warehouseId, warehouseSkuId)
    }

}
