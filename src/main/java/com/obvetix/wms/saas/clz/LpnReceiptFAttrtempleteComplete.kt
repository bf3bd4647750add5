/*
 * Picks the step after an attribute template completes: if either flag is set, the serial-number
 * collection screen opens; otherwise shelf life is checked before everything is confirmed.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.clz.base.BaseFragmentV1

class LpnReceiptFAttrtempleteComplete(
    private val fragment: LpnReceiptF
) : (Boolean, Boolean) -> Unit {
    override fun invoke(sn: Boolean, tc: Boolean) {
        if (sn || tc) {
            fragment.startTo(BaseFragmentV1.COLLECT_SN);
        } else {
            fragment.checkGoodShelfLife(LpnReceiptFConfirmAll(fragment));
        }
    }

}
