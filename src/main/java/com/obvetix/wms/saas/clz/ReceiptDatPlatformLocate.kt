/*
 * Sets fromLocationId on the given receipt row from the first platform whose code equals
 * ReceiptF.receipt_platform. It leaves the field unchanged when no platform matches.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.receipt.PlatformQueryData

class ReceiptDatPlatformLocate(private val dat: ReceiptF._ReceiptDat) : (List<PlatformQueryData>) -> Unit {
    override fun invoke(l: List<PlatformQueryData>) {
        for (it in l) {
            if (it.code == ReceiptF.receipt_platform) {
                dat.fromLocationId = it.id
                break
            }
        }
    }
}
