package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.weiget.IWidget
import kotlin.jvm.internal.Ref

/**
 * 项目点击回调类。
 * 它封装了对 LpnBatchReceiptF.handleItemClick 的调用。
 */
class ItemClickListener(
    private val indexRef: Ref.IntRef,
    private val itemsList: List<*>,
    private val confirmBtn: IWidget,
    private val cancelBtn: IWidget?,
    private val unitsList: List<*>,
    private val dataObjects: List<*>,
) : View.OnClickListener {

    /**
     * The previous-page button of a paged list. Holds no state of its own; the index ref is shared
     * with the next-page listener, so each sees the page the other moved to.
     */
    override fun onClick(v: View) {
        // 调用 LpnBatchReceiptF 中共享的逻辑，传递所有捕获的参数和运行时的 View v
        LpnBatchReceiptF.handleItemClick(indexRef, itemsList, confirmBtn, cancelBtn, unitsList, dataObjects, v)
    }
}
