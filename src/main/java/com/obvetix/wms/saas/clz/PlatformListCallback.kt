package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.receipt.PlatformQueryData

class PlatformListCallback(private val widget: IWidget?) : (List<PlatformQueryData>)->Unit {

    override fun invoke(l: List<PlatformQueryData>) {
        (widget as SpinnerImpl).setValue(l.filter { !it.code.isNullOrEmpty() && !it.id.isNullOrEmpty() }
            .map { it.code })
        (widget as SpinnerImpl).setOnSelectListener(PlatformSelectCallback)
        // Takes the first unfiltered entry, so an empty list throws and its code may be null or
        // absent from the spinner.
        ReceiptF.receipt_platform = l[0].code
    }



}
