/*
 * Callback that asks PickF for a non-short pick quantity and handles it with ConfirmSkuQtyHandler.
 */
package com.obvetix.wms.saas.clz

class ConfirmSkuCheck(
    private val pickF: PickF,
) : () -> Unit {
    override fun invoke() {
        pickF.getPickQty(false, ConfirmSkuQtyHandler(pickF))
    }
}
