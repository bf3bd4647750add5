/*
 * Receives the checked quantity and forwards it to doActuallyConfirmTransfer for the current
 * inventory record, together with the location and LPN captured at construction.
 */
package com.obvetix.wms.saas.clz

import java.math.BigDecimal

class InvFConfirmTransferCheckedQtyLambda(private val f: InvF, private val loc: String, private val lpn:String):(BigDecimal)->Unit {

    override fun invoke(qty: BigDecimal) {
        // When InvF.current or its id is null, an empty id is passed on instead of stopping here.
        f.doActuallyConfirmTransfer(InvF.current?.id ?: "", loc, lpn,  qty)
    }

}
