/*
 * Stores the picked platform code in ReceiptF.receipt_platform, replacing the default set when the
 * list loaded.
 */
package com.obvetix.wms.saas.clz

object PlatformSelectCallback : (String)->Unit {

    override fun invoke(platform: String) {
        ReceiptF.receipt_platform = platform
    }


}
