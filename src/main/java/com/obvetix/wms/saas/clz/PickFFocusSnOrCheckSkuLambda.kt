/*
 * Pick-screen twin of the distribute variant, reading the companion's current task to choose
 * between serial entry and an SKU check.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.pick.collectSn

/**
 * Runs after the location step, sending focus to serial entry or, once the SKU check completes, to
 * quantity.
 */
class PickFFocusSnOrCheckSkuLambda(private val pickF: PickF) : Function0<Unit> {
    /**
     * collectSn is evaluated when invoked, so the task current at that moment decides the branch.
     */
    override fun invoke() {
        // Items that need serials skip the SKU check and move straight to serial entry.
        if (collectSn(PickF.current)) {
            pickF.requestFocus("edit_sn")
        }else{
            // Focus moves to quantity only from inside the callback, so only after checkSku
            // invokes it.
            pickF.checkSku(ignoreError = true, ignoreEmpty = false) {
                pickF.requestFocus("pickQty")
            }
        }
    }
}
