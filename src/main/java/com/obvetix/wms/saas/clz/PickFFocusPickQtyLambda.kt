/*
 * Focus callback for the pick screen that holds only the PickF it acts on.
 */
package com.obvetix.wms.saas.clz

/**
 * Moves input focus to the quantity field when invoked.
 */
class PickFFocusPickQtyLambda (private val pickF: PickF) : Function0<Unit> {
    override fun invoke() {
        pickF.requestFocus("pickQty")
    }
}
