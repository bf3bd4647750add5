/*
 * Callback that asks PickF for a short-pick quantity and handles it with ShortPickQtyHandler.
 */
package com.obvetix.wms.saas.clz

class ShortPickQtyRequest(
    private val pickF: PickF,

) : () -> Unit {

    override fun invoke() {

        pickF.getPickQty(true, ShortPickQtyHandler(pickF))

    }
}
