/*
 * Passes the entered quantity to checkSku with a ShortPickRequest and a zero flag; compareTo
 * treats 0.00 as zero.
 */
package com.obvetix.wms.saas.clz

import java.math.BigDecimal

class ShortPickQty(private val picker:PickDistributeF) : (BigDecimal)->Unit{
    override fun invoke(qty: BigDecimal) {
        picker.checkSku(false, qty.compareTo(BigDecimal.ZERO) == 0,ShortPickRequest(picker,qty))
    }
}
