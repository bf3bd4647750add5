/*
 * Chooses how the current task is confirmed. If collectSn is true, the quantity is requested
 * directly. Otherwise the SKU is checked first, and then the quantity is requested.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.pick.collectSn

class ConfirmSnCheck(
    private val pickF: PickF,
) : () -> Unit {

    override fun invoke() {

        if (collectSn(PickF.current)) {

            pickF.getPickQty(shortPick = false, func = ConfirmQtyHandler(pickF))

        } else {

            pickF.checkSku(
                ignoreError = false, ignoreEmpty = false, func = ConfirmSkuCheck(pickF)          //检查商品
            )
        }

    }
}
