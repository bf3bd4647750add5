/*
 * Acts when unclosed containers may remain. If none are recorded, it shows the empty error.
 * Otherwise it asks the user whether to close them. Yes dismisses the dialog and queries the
 * unclosed containers again, with StartUnClosedReceipt opening their screen. No only dismisses the
 * dialog.
 */
package com.obvetix.wms.saas.clz

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant

class ConfirmCloseUnclosedAction(private val fragment: MixReceiptF) :() -> Unit{
    override fun invoke() {
        // A null list and an empty list are handled the same way.
        if (MixReceiptF.unclosed == null || MixReceiptF.unclosed!!.isEmpty()) {
            fragment.showEmptyError()
        } else {
            AlertDialog.Builder(fragment.requireActivity())
                .setTitle(Translate.translate(Constant.TrasnKey.RF_IF_CLOSE_CONTAINER))
                .setMessage(Translate.translate(Constant.TrasnKey.RF_EXIST_UN_CLOSED_CONTAINER))
                .setPositiveButton(
                    Translate.translate(Constant.TrasnKey.RF_YES)
                ) { d, i -> onPositive(fragment, d, i) }
                .setNegativeButton(
                    Translate.translate(Constant.TrasnKey.RF_NO)
                ) { d, i -> onNegative(d, i) }
                .show()
        }
    }

    companion object {
        private fun onPositive(f: MixReceiptF, d: DialogInterface, i: Int) {
            d.dismiss()
            // The false flag goes to the query unchanged. Navigation happens only when the query
            // hands control to the callback.
            f.askApi2QueryUnClosedContainers(false, StartUnClosedReceipt(f))
        }

        private fun onNegative(d: DialogInterface, i: Int) {
            d.dismiss()
        }
    }
}
