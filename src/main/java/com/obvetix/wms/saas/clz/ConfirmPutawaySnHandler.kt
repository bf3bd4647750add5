/*
 * Chooses the next screen after a put-away confirm from the fragment's id set. With COLLECT_SN
 * present, it either returns to SN collection or clears and requeries the receipt, finishing in
 * ConfirmPutawayCompleteAction. Without COLLECT_SN, it closes once the scanned list is empty, or
 * else refreshes the put-away UI.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.saas.clz.base.BaseFragmentV1

class ConfirmPutawaySnHandler(
    private val fragment: LpnBatchReceiptF,
    private val callback: ConfirmPutawayCallback,
) : (Set<String>) -> Unit {

    override fun invoke(it: Set<String>) {
        if (it.contains(BaseFragmentV1.COLLECT_SN)) {
            // 所有明细均已扫描时，返回 SN 采集页并发送采集完成事件
            if (ReceiptF._receiptDas.size == LpnBatchReceiptF._scanded.size && ReceiptF._receiptDas.isNotEmpty()) {
                (fragment.activity as BaseActivity).popTo(BaseFragmentV1.COLLECT_SN)

                LpnBatchReceiptF.bus.notify(BaseFragmentV1.EVENT_SN_COLLECT_COMPLETE, callback, null)
                return
            }
            // This point is reached when scanning is incomplete or the receipt has no lines,
            // because two empty lists match in size. A missing receipt code becomes empty.
            val code = ReceiptF.toReceipt?.receiptCode ?: ""
            fragment.clearReceiptDat()
            fragment.askApiToQueryReceiptCode(
                code, "LPN", true,
                ConfirmPutawayCompleteAction(callback, fragment),
            )
        } else {
            if (LpnBatchReceiptF._scanded.isEmpty()) {
                fragment.close()
            } else {
                fragment.updatePutAwayUi()
            }
        }
    }
}
