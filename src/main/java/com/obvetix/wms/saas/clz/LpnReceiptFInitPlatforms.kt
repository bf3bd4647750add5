/*
 * Fills the platform spinner with the codes of platforms that have both a code and an id, attaches
 * the selection handler, and then preselects the first such platform as the shared receipt
 * platform and locId.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.receipt.PlatformQueryData

class LpnReceiptFInitPlatforms(private val spinner: IWidget) : (List<PlatformQueryData>) -> Unit {
    override fun invoke(l: List<PlatformQueryData>) {
        val l1 = arrayListOf<String?>();
        for (item in l) {
            if (!item.code.isNullOrEmpty() && !item.id.isNullOrEmpty()) {
                l1.add(item.code);
                LpnReceiptF.locId = item.id;
            }
        }
        (spinner as SpinnerImpl).setValue(l1);
        // The handler searches the full list, including entries that the spinner leaves out.
        spinner.setOnSelectListener(LpnReceiptFInitPlatformSelected(l));
        // The first listed platform becomes the default, replacing whatever locId the loop set last.
        val first = l.firstOrNull { !it.code.isNullOrEmpty() && !it.id.isNullOrEmpty() }
        // If no platform has both a code and an id, both shared values become null.
        ReceiptF.receipt_platform = first?.code;
        LpnReceiptF.locId = first?.id;
    }

}
