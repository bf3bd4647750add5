/*
 * snWhole receives both an SN and a non-SN put-task action, each built with the same complete flag
 * and owner.
 */
package com.obvetix.wms.saas.clz

/**
 * Branches on the SKU's SN handling; a null SKU id is passed as empty.
 */
class ReplishFStartPutBySnControl(private val owner: ReplishF, private val skuId: String?, private val complete:  Boolean) : Function0<Unit> {

    override fun invoke() {
        owner.snWhole(skuId ?: "", ReplishFStartPutTaskSnAction(complete, owner), ReplishFStartPutTaskAction(complete, owner))
    }

}
