package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.weiget.IWidget
import kotlin.jvm.internal.Ref

/**
 * 确认按钮点击回调类。
 * 它封装了对 LpnBatchReceiptF.handleConfirmClick 的调用。
 */
class ConfirmClickListener(
    private val indexRef: Ref.IntRef,
    private val itemsList: List<*>,
    private val confirmBtn: IWidget,
    private val cancelBtn: IWidget?,
    private val unitsList: List<*>,
    private val dataObjects: List<*>,
) : View.OnClickListener {

    /**
     * The next-page button of a paged list. Uses the same captured index ref and lists as the
     * previous-page listener.
     */
    override fun onClick(v: View) {
        // 调用 LpnBatchReceiptF 中共享的逻辑，传递所有捕获的参数和运行时的 View v
        LpnBatchReceiptF.handleConfirmClick(indexRef, itemsList, confirmBtn, cancelBtn, unitsList, dataObjects, v)
    }
}
