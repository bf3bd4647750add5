/*
 * Continues after a dialog result b. If the fragment is set to close the container, it closes the
 * current LPN and passes b to ContainerCloseCallback. Otherwise it shows success, clears the
 * receipt data and queries the receipt again, and ReceiptCheckAction picks the screen.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant

class NextAfterDialogAction(private val fragment: MixReceiptF) :(Map<String, String>, Boolean) -> Unit{
    override fun invoke(m : Map<String, String>, b: Boolean) {
        if (fragment.closeContainer) {
            fragment.closeContainer(
                b,
                MixReceiptF.lpn ?: "",
                ContainerCloseCallback(b, fragment)
            )
        } else {
            fragment.showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
            val code: String = ReceiptF.toReceipt?.receiptCode ?: ""
            fragment.clearReceiptDat()
            fragment.askApiToQueryReceiptCode(code, "NORMAL", true, ReceiptCheckAction(fragment))
        }
    }

}
