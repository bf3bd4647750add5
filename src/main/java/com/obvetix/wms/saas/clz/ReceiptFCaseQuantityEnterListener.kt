/*
 * Enter handler for the case quantity field that decides whether focus stays on the field or moves
 * to the confirm view.
 */
package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl

internal class ReceiptFCaseQuantityEnterListener(private val view: IWidget, private val receipt: ReceiptF) : () -> Unit {
override fun invoke() {
    // The widget must be an EditImpl or the cast throws; an empty field keeps focus.
    val sn = (view as EditImpl).text.toString().trim()
    // Whitespace-only text counts as empty because it is trimmed first; if confirm is missing or
    // not a View, focus is left unchanged.
    if (sn.isEmpty()) {
        view.requestFocus()
    } else {
        (receipt.idAt("confirm") as? View)?.requestFocus()
    }
}
}
