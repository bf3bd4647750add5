/*
 * Fills the platform spinner with the codes of entries that have both a code and an id. Selection
 * is wired to SelectPlatformCallback over the full list, and the default platform and locId come
 * from the first such entry.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.receipt.PlatformQueryData

class InitPlatformSpinner(private val widget: IWidget) : (List<PlatformQueryData>) -> Unit {
    override fun invoke(l: List<PlatformQueryData>) {
        val l1 = arrayListOf<String?>()
        for (item: PlatformQueryData in l) {
            if (item.code.isNullOrEmpty() || item.id.isNullOrEmpty()) continue
            l1.add(item.code)
            MixReceiptF.locId = item.id
        }
        (widget as SpinnerImpl).setValue(l1)
        widget.setOnSelectListener(SelectPlatformCallback(l))
        // The default comes from the first entry that reached the spinner, if any.
        val first = l.firstOrNull { !it.code.isNullOrEmpty() && !it.id.isNullOrEmpty() }
        ReceiptF.receipt_platform = first?.code
        // This replaces the locId left by the loop. With no valid entry, both the platform and
        // locId become null.
        MixReceiptF.locId = first?.id
    }
}
