/*
 * Reacts to the end of serial-number collection. On success it asks whether to confirm only or
 * confirm and close the container; otherwise it loads the SKU units so that UnitsLoadedAction can
 * trim the checked serial numbers.
 */
package com.obvetix.wms.saas.clz

import androidx.appcompat.app.AlertDialog
import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats

class CompleteCollectSnAction(private val fragment: MixReceiptF) :
    (Boolean, List<String>) -> Unit {
    override fun invoke(completeSuccess: Boolean, checked: List<String>) {
        if (completeSuccess) {
            AlertDialog.Builder(fragment.requireActivity())
                .setPositiveButton(Translate.translate(Constant.TrasnKey.RF_CONFIRM)) { dlg, _ ->
                    dlg.dismiss()
                    // closeContainer is set before confirmAll so the user's choice is in place
                    // when it runs; the negative button sets it to true instead.
                    fragment.closeContainer = false
                    fragment.confirmAll()
                }.setNegativeButton(Translate.translate(Constant.TrasnKey.RF_CONFIRMANDCLOSECONTAINER)) { dlg, _ ->
                    dlg.dismiss()
                    fragment.closeContainer = true
                    fragment.confirmAll()
                }.show()
        } else {
            val trackingIdCode = ReceiptF.toReceipt?.warehouseSkuId
            Dats.unitsAt(fragment, trackingIdCode,
                UnitsLoadedAction(fragment, checked))
        }
    }
}
