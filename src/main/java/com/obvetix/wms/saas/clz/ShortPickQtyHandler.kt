package com.obvetix.wms.saas.clz

import java.math.BigDecimal

class ShortPickQtyHandler(
    private val pickF: PickF,

) : (BigDecimal) -> Unit {

    override fun invoke(qty: BigDecimal) {
        // A quantity of exactly zero turns on blur matching; compareTo is used so "0.00" also
        // counts as zero, where equals would not.
        pickF.checkSku(increase = false, isBlur = (qty.compareTo(BigDecimal.ZERO) == 0), ConfirmCheck(pickF, qty))
    }
}
