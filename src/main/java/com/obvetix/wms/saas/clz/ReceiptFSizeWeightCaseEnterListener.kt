/*
 * Enter handler for the field at index in an ordered list of edit fields. It walks focus forward
 * through the list and ends on the confirm widget.
 */
package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.weiget.viewImpl.EditImpl

internal class ReceiptFSizeWeightCaseEnterListener(
private val views: List<EditImpl>,
private val index: Int,
private val receipt: ReceiptF
) : () -> Unit {
override fun invoke() {
    // Focus stays on an empty field; a filled one moves focus to the next field, or to confirm
    // after the last.
    val sn = views[index].text.toString().trim()
    if (sn.isEmpty())
        views[index].requestFocus()
    else {
        // getOrNull gives null past the last field. The confirm widget is then cast with a plain
        // as, which throws if idAt returns null or a non-View.
        val next = views.getOrNull(index + 1)
        if (next != null) {
            // Records the next field so focus can be restored to it later.
            receipt.lastFocus = next
            next.requestFocus()
        } else
            (receipt.idAt("confirm") as View).requestFocus()
    }
}
}
