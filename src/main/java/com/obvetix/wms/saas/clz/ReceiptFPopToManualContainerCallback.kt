/*
 * Configuration callback run when putaway finishes; in manual container-capture mode it returns
 * the activity to the receipt_container page.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

//putaway 完成时判断是否是手动采集托盘模式
//如果是托盘模式, 退回托盘采集页面
internal class ReceiptFPopToManualContainerCallback(private val receipt: ReceiptF) : (Map<String, String>) -> Unit {
    /**
     * When the key is absent or not "true", nothing happens and the current screen stays.
     */
    override fun invoke(it: Map<String, String>) {
        // The comparison is case-sensitive, so only the exact string true triggers popTo.
        if (it[ReceiptF.manual_collect_containerCode] == "true") {
            (receipt.activity as BaseActivity).popTo("receipt_container")
        }
    }
}
