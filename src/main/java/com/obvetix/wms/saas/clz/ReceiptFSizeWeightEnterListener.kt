/*
 * Enter handler for the field at index in an ordered list of edit fields. An empty field keeps
 * focus; a filled one passes focus to the next field or to confirm.
 */
package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.weiget.viewImpl.EditImpl

internal class ReceiptFSizeWeightEnterListener(
private val views: List<EditImpl>,
private val index: Int,
private val receipt: ReceiptF
) : () -> Unit {
override fun invoke() {
    // Same as the enter handler above, but a missing or non-View confirm widget is skipped instead
    // of throwing.
    val sn = views[index].text.toString().trim()
    if (sn.isEmpty())
        views[index].requestFocus()
    else {
        val next = views.getOrNull(index + 1)
        if (next != null) {
            // lastFocus changes only when focus moves to another field, never when it goes to
            // confirm.
            receipt.lastFocus = next
            next.requestFocus()
        } else
            (receipt.idAt("confirm") as? View)?.requestFocus()
    }
}
}
