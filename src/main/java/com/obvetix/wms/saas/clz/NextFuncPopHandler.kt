/*
 * Pops back to receipt_to_received when the id set holds that id, otherwise to RECEIPT_LPN. Unlike
 * NextFuncCloseHandler, it starts no put-away screen.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

class NextFuncPopHandler(
    private val fragment: LpnBatchReceiptF
) : (Set<String>) -> Unit {

    override fun invoke(it: Set<String>) {
        if (it.contains("receipt_to_received")) {
            (fragment.activity as BaseActivity).popTo("receipt_to_received")
        } else {
            (fragment.activity as BaseActivity).popTo(LpnReceiptF.RECEIPT_LPN)
        }
    }
}
