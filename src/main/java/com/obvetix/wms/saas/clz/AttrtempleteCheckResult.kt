/*
 * Acts on the two collection flags. When neither flag is set, the fragment confirms everything at
 * once; when either is set, it navigates to COLLECT_SN.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.clz.base.BaseFragmentV1

class AttrtempleteCheckResult(
    private val fragment: LpnBatchReceiptF,
) : (Boolean, Boolean) -> Unit {

    override fun invoke(sn: Boolean, tc: Boolean) {
        if (!sn && !tc) {
            fragment.confirmAll()
        } else {
            fragment.startTo(BaseFragmentV1.COLLECT_SN)
        }
    }
}
