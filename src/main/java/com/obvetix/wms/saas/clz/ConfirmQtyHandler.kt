/*
 * Quantity callback that clears the PickF input first, then confirms the pick with the given
 * quantity.
 */
package com.obvetix.wms.saas.clz

import java.math.BigDecimal

class ConfirmQtyHandler(
    private val pickF: PickF
) : (BigDecimal) -> Unit {

    override fun invoke(qty: BigDecimal) {

        pickF.clearInput()

        pickF.doConfirmActually(qty)
    }
}
