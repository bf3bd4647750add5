/*
 * Sets the receipt row's fromLocationId to the id of the first platform whose code equals
 * ReceiptF.receipt_platform. If no platform matches, the field is left unchanged.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.receipt.PlatformQueryData

class ReceiptDatPlatform(private val dat: ReceiptF._ReceiptDat) : (List<PlatformQueryData>) -> Unit {
    override fun invoke(l: List<PlatformQueryData>) {
        for (it in l) {
            if (it.code == ReceiptF.receipt_platform) {
                dat.fromLocationId = it.id
                break
            }
        }
    }
}
