/*
 * Fills the platform spinner with the codes of entries that have both a code and an id, routes
 * picks to PlatformSelectCallback, and sets ReceiptF.receipt_platform before any pick is made.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.receipt.PlatformQueryData

class PlatformListCallback(private val widget: IWidget?) : (List<PlatformQueryData>)->Unit {

    override fun invoke(l: List<PlatformQueryData>) {
        (widget as SpinnerImpl).setValue(l.filter { !it.code.isNullOrEmpty() && !it.id.isNullOrEmpty() }
            .map { it.code })
        widget.setOnSelectListener(PlatformSelectCallback)
        // Takes the first entry the spinner shows, or none.
        ReceiptF.receipt_platform = l.firstOrNull { !it.code.isNullOrEmpty() && !it.id.isNullOrEmpty() }?.code
    }



}
