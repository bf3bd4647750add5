/*
 * Finishes a receipt: it announces completion on the shared bus, then navigates back, either
 * closing screens and starting putaway or only popping the back stack.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

class LpnReceiptFNextFunc(
    private val fragment: LpnReceiptF,
    private val needPutAway: Boolean
) : () -> Unit {
    override fun invoke() {
        ReceiptF.bus.notify(LpnReceiptF.EVENT_RECEIPT_COMPLETE, fragment, null);
        if (needPutAway) {
            // A missing or empty container list leads back to the receipt-code screen; otherwise
            // the target is the LPN receipt screen. For example, needPutAway true with containers
            // closes to RECEIPT_LPN and starts receipt_putaway.
            if (ReceiptF.receiptEntity?.data?.buildLpnReceiptContainers.isNullOrEmpty()) {
                (fragment.activity as BaseActivity).closeToAndStart("receipt_code", "receipt_putaway")
            } else {
                (fragment.activity as BaseActivity).closeToAndStart(LpnReceiptF.RECEIPT_LPN, "receipt_putaway");
            }
        } else {
            // The same container test picks the pop target when no putaway is needed.
            if (ReceiptF.receiptEntity?.data?.buildLpnReceiptContainers.isNullOrEmpty()) {
                (fragment.activity as BaseActivity).popTo("receipt_code");
            } else {
                (fragment.activity as BaseActivity).popTo(LpnReceiptF.RECEIPT_LPN);
            }
        }
    }

}
