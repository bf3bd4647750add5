/*
 * Adapts a no-argument callback to DialogInterface.OnClickListener so that a dialog button can run
 * it.
 */
package com.obvetix.wms.saas.clz

import android.content.DialogInterface

internal class ReceiptFShelfLifeWarningConfirmListener(private val func: ()->Unit) : DialogInterface.OnClickListener{
    /**
     * Runs the callback for any button pressed, ignoring which.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        func()
    }
}
