/*
 * Binds the arguments LpnReceiptF.onUnitClick needs into a click listener, so the same shared
 * index and lists are used on every tap.
 */
package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.weiget.IWidget
import kotlin.jvm.internal.Ref

/**
 * Forwards each click to LpnReceiptF.onUnitClick; index is a shared IntRef, so changes persist
 * between clicks.
 */
class LpnReceiptFNextPageClickListener(
    val index: Ref.IntRef,
    val items: List<*>,
    val firstWidget: IWidget,
    val secondWidget: IWidget?,
    val firstList: List<*>,
    val secondList: List<*>
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The clicked view is passed last, and secondWidget may be null.
        LpnReceiptF.onUnitClick(index, items, firstWidget, secondWidget, firstList, secondList, view);
    }
}
