/*
 * Finds the first platform whose code equals ReceiptF.receipt_platform and writes its id as
 * fromLocationId on every row in ReceiptF._receiptDas. Rows keep their value if no platform
 * matches.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.receipt.PlatformQueryData

object ReceiptPlatformLocator : (List<PlatformQueryData>) -> Unit {
    override fun invoke(l: List<PlatformQueryData>) {
        for (it in l) {
            if (it.code == ReceiptF.receipt_platform) {
                for (dat in ReceiptF._receiptDas) {
                    dat.fromLocationId = it.id
                }
                break
            }
        }
    }
}
