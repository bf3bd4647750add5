/*
 * Routes the result of the SN and tracking-code check to the next receipt step.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.clz.base.BaseFragmentV1

internal class ReceiptFAskAttrtempleteBoth(private val receipt: ReceiptF) : (Boolean, Boolean)->Unit {
    override fun invoke(sn: Boolean, tc: Boolean) {
        // If either flag is true, SN collection opens; only when both are false do the LPN check
        // and confirm-all follow.
        if (sn || tc)
            receipt.startTo(BaseFragmentV1.COLLECT_SN)
        else
            receipt.checkCollectLpn(ReceiptFAskAttrtempleteConfirmAll(receipt))
    }
}
