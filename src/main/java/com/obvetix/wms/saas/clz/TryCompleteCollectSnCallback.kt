/*
 * Rebuilds the receipt data's serial-number or tracking-code list from the LPN screen's recorded
 * entries, chosen by sn, then passes control to checkSns with a follow-up check callback.
 */
package com.obvetix.wms.saas.clz

class TryCompleteCollectSnCallback(
    private val dat: ReceiptF._ReceiptDat?,
    private val lpnReceiptF: LpnReceiptF
) : ((Boolean, Boolean) -> Unit) {
    override fun invoke(sn: Boolean, tc: Boolean) {
        if (sn) {
            // A fresh list on each call keeps earlier runs' entries from piling up, and a missing
            // key or unitCode becomes an empty string.
            dat?.serialNumberList = arrayListOf()
            for (v in lpnReceiptF.recordedSns) {
                dat?.serialNumberList?.add(
                    mapOf(
                        "serialNumber" to (v["key"] ?: ""),
                        "qtyUM" to (v["unitCode"] ?: "")
                    )
                )
            }
        } else {
            dat?.trackingCodeHistoryList = arrayListOf()
            for (v in lpnReceiptF.recordedSns) {
                dat?.trackingCodeHistoryList?.add(
                    mapOf(
                        "trackingCode" to (v["key"] ?: ""),
                        "qtyUM" to (v["unitCode"] ?: "")
                    )
                )
            }
        }
        // When dat is null, no list is built and null reaches checkSns.
        lpnReceiptF.checkSns(
            sn,
            dat?.serialNumberList,
            LpnReceiptFTryCompleteCollectSnCheckCallback(lpnReceiptF, dat)
        )
    }
}
