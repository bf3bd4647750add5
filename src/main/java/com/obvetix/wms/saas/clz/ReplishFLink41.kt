package com.obvetix.wms.saas.clz

/**
 * Branches on the SKU's SN handling; a null SKU id is passed as empty.
 */
class ReplishFLink41(private val owner: ReplishF, private val skuId: String?, private val complete:  Boolean) : Function0<Unit> {

    override fun invoke() {
        owner.snWhole(skuId ?: "", ReplishFLink411(complete, owner), ReplishFLink412(complete, owner))
    }

}
