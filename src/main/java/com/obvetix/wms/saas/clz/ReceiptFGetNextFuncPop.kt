/*
 * Callback that pops the host activity back to either the code or the SKU receipt screen.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

class ReceiptFGetNextFuncPop(private val receiptF: ReceiptF):() -> Unit {
    override fun invoke() {
        // A null receipt, data or details list counts as empty and selects receipt_code.
        if(ReceiptF.receiptEntity?.data?.receiptDetails.isNullOrEmpty())
            (receiptF.activity as BaseActivity).popTo("receipt_code")
        else
            (receiptF.activity as BaseActivity).popTo("receipt_sku")
    }

}
