/*
 * Continues after a container close for the mix receipt. Both branches show a message, keep the
 * current receipt code (empty if there is no receipt), clear the receipt data and query that code
 * again in NORMAL mode. On success, the put-away details, receipt and split unit are saved first,
 * so NextPutAwayAction can write them back. On failure, PopToNextAction only returns to an earlier
 * screen.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity

class ContainerCloseCallback(private val success: Boolean, private val fragment: MixReceiptF) : (String) -> Unit {
    override fun invoke(_containerId: String) {
        if (success) {
            fragment.showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))

            val code: String = ReceiptF.toReceipt?.receiptCode ?: ""
            // 重置变量
            val l = arrayListOf<ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean>()
            // The details are copied into a new list rather than kept by reference, so later
            // changes to ReceiptF.toPutAwayDats leave this copy as it is.
            l.addAll(ReceiptF.toPutAwayDats)
            val _toReceipt = ReceiptF.toReceipt
            val _spilte = ReceiptF.spilteUnit
            fragment.clearReceiptDat()

            fragment.askApiToQueryReceiptCode(
                code,
                "NORMAL",
                true,
                NextPutAwayAction(l, _toReceipt, _spilte, _containerId, fragment)
            )
        } else {
            fragment.showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
            val code: String = ReceiptF.toReceipt?.receiptCode ?: ""
            fragment.clearReceiptDat()
            fragment.askApiToQueryReceiptCode(code, "NORMAL", true, PopToNextAction(fragment))
        }
    }
}
