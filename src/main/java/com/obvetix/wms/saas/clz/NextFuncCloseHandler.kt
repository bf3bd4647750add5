/*
 * Closes back to receipt_to_received when the id set holds that id, otherwise to RECEIPT_LPN, and
 * in both cases starts receipt_putaway.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

class NextFuncCloseHandler(
    private val fragment: LpnBatchReceiptF
) : (Set<String>) -> Unit {

    override fun invoke(it: Set<String>) {
        if (it.contains("receipt_to_received")) {
            (fragment.activity as BaseActivity).closeToAndStart("receipt_to_received", "receipt_putaway")
        } else {
            (fragment.activity as BaseActivity).closeToAndStart(LpnReceiptF.RECEIPT_LPN, "receipt_putaway")
        }
    }
}
