/*
 * Bundles the two flags this callback receives with needPutAway into a
 * ReceiptFContainerCodeCallback and passes that to confirmAt. That callback then decides which
 * screen comes next.
 */
package com.obvetix.wms.saas.clz

/**
 * 调用 confirmAt 确认收货
 */
class ReceiptFConfirmCallback(
    private val receipt: ReceiptF,
    private val dat: ReceiptF._ReceiptDat,
    private val needPutAway: Boolean
): (	Boolean, Boolean) -> Unit {
    override fun invoke(sn: Boolean, tc: Boolean) {
        receipt.confirmAt(dat, ReceiptFContainerCodeCallback(needPutAway, receipt, sn, tc))
    }
}
