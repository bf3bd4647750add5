/*
 * Uses the same routing as ReceiptFAskAttrtempleteBoth, but its confirm path runs through
 * ReceiptFConfirmAtAttributesConfirmAll, which empties the shared put-away list before confirming.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.clz.base.BaseFragmentV1

// 检查是否已收 sn 或 trackingCode
// 如果没有，就直接就收完成
// 如果有，就转到采集 SN 界面
internal class ReceiptFConfirmAtAttributesBoth(private val receipt: ReceiptF) : (Boolean, Boolean)->Unit {
    override fun invoke(sn: Boolean, trackingCode: Boolean) {
        if (!sn && !trackingCode) {
            receipt.checkCollectLpn(ReceiptFConfirmAtAttributesConfirmAll(receipt))
        } else
            receipt.startTo(BaseFragmentV1.COLLECT_SN)
    }
}
