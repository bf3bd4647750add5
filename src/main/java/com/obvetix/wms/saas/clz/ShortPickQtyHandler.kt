package com.obvetix.wms.saas.clz

import java.math.BigDecimal

class ShortPickQtyHandler(
    private val pickF: PickF,

) : (BigDecimal) -> Unit {

    override fun invoke(qty: BigDecimal) {
        // A quantity of exactly zero lets an empty SKU pass; compareTo is used so "0.00" also
        // counts as zero, where equals would not.
        pickF.checkSku(ignoreError = false, ignoreEmpty = (qty.compareTo(BigDecimal.ZERO) == 0), ShortPickAction(pickF, qty))
    }
}
