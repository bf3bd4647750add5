package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant

class NextAfterDialogAction(private val fragment: MixReceiptF) :(MutableMap<String, String>, Boolean) -> Unit{
    override fun invoke(m : MutableMap<String, String>, b: Boolean) {
        if (fragment.closeContainer) {
            // The current LPN is used as the container id; a null LPN becomes an empty string.
            fragment.closeContainer(
                success = b,
                containerId = MixReceiptF.lpn ?: "",
                func = ContainerCloseCallback(b, fragment)
            )
        } else {
            fragment.showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
            val code: String = ReceiptF.toReceipt?.receiptCode ?: ""
            fragment.clearReceiptDat()
            fragment.askApiToQueryReceiptCode(code, "NORAML", isFromCode = true, func = ReceiptCheckAction(fragment))
        }
    }

}
