/*
 * Stores the chosen platform code and sets locId from the first entry with that code. With no
 * match, locId keeps its old value.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.receipt.PlatformQueryData

class SelectPlatformCallback(private val l: List<PlatformQueryData>) : (String) -> Unit {
    override fun invoke(platform: String) {
        ReceiptF.receipt_platform = platform
        for (item in l) {
            if (item.code == ReceiptF.receipt_platform) {
                MixReceiptF.locId = item.id
                break
            }
        }
    }
}
