/*
 * Handles a platform pick by storing the chosen code, then setting locId from the first platform
 * with that code; if none matches, locId keeps its old value.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.receipt.PlatformQueryData

class LpnReceiptFInitPlatformSelected(private val platforms: List<PlatformQueryData>) : (String) -> Unit {
    override fun invoke(it: String) {
        ReceiptF.receipt_platform = it;
        for (item in platforms) {
            if (item.code == ReceiptF.receipt_platform) {
                LpnReceiptF.locId = item.id;
                break;
            }
        }
    }

}
