/*
 * Navigates after a container receipt, choosing the target by whether the receipt still has LPN
 * containers and by the config's quick putaway flag.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

class LpnReceiptFReceiptContainerNavigate(
    private val fragment: LpnReceiptF,
    private val config: Map<String, String>,
) : () -> Unit {
    override fun invoke() {
        ReceiptF.bus.notify(LpnReceiptF.EVENT_RECEIPT_COMPLETE, fragment, null);
        if (ReceiptF.receiptEntity?.data?.buildLpnReceiptContainers.isNullOrEmpty()) {
            // Only the exact string "true" starts putaway; a missing key or any other value pops
            // back instead.
            if (config[LpnReceiptF.QUICKPUT_AWAY] == "true") {
                (fragment.activity as BaseActivity).closeToAndStart("receipt_code", "receipt_putaway")
            } else {
                (fragment.activity as BaseActivity).popTo("receipt_code");
            }
        } else {
            if (config[LpnReceiptF.QUICKPUT_AWAY] == "true") {
                (fragment.activity as BaseActivity).closeToAndStart(LpnReceiptF.RECEIPT_LPN, "receipt_putaway");
            } else {
                (fragment.activity as BaseActivity).popTo(LpnReceiptF.RECEIPT_LPN);
            }
        }
    }

}
