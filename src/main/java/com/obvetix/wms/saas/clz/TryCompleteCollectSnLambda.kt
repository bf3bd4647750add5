/*
 * Rebuilds the receipt data's serial-number or tracking-code list from the receipt's recorded
 * entries, then has the receipt check the serials. On success it moves on to the LPN check with a
 * confirm action. On failure it loads the SKU's units, trims the recorded entries against the
 * checked keys and unit quantities, and refreshes the "list" view and the "index" value.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal

class TryCompleteCollectSnLambda(private val dat : ReceiptF._ReceiptDat?, private val receiptF: ReceiptF) :  (
    Boolean,
    Boolean
) -> Unit {

    /**
     * sn chooses which list is rebuilt; tc is not read in this method.
     */
    override fun invoke(sn : Boolean, tc : Boolean) {
        if (sn){
            // The list is replaced rather than appended to, so repeated calls do not duplicate
            // entries; with a null dat nothing is stored.
            dat?.serialNumberList = mutableListOf()
            for (one in receiptF.recordedSns){
                val snMap = one as Map<*,*>
                dat?.serialNumberList?.add(mapOf(
                    "serialNumber" to (snMap["key"] as String? ?: ""),
                    "qtyUM" to (snMap["unitCode"] as String? ?: "")
                ))
            }
        }else{
            dat?.trackingCodeHistoryList = mutableListOf()
            for (one in receiptF.recordedSns){
                val trackingCodeMap = one as Map<*,*>
                dat?.trackingCodeHistoryList?.add(mapOf(
                    "trackingCode" to (trackingCodeMap["key"] as String? ?: ""),
                    "qtyUM" to (trackingCodeMap["unitCode"] as String? ?: "")
                ))
            }
        }
        receiptF.checkSns(sn, dat?.serialNumberList) { completeSuccess: Boolean, checked: List<String> ->
            if (completeSuccess) {
                receiptF.checkCollectLpn(ReceiptTryCompleteCollectSnConfirmAction(receiptF, dat))
            } else {
                Dats.unitsAt(
                    receiptF,
                    ReceiptF.Companion.toReceipt?.warehouseSkuId
                ) { units: List<SkuUnitData> ->
                    val unitsMap = mutableMapOf<String, BigDecimal>()
                    for (one in units) {
                        // A missing code becomes "" and a missing quantity zero; a later duplicate
                        // code overwrites the earlier one.
                        unitsMap[one.unitCode ?: ""] = one.unitQty ?: BigDecimal.ZERO
                    }
                    receiptF.trimSns(checked, unitsMap)
                    // If refreshing the list fails, the error is logged and shown, and the index
                    // update below still runs.
                    try {
                        val list = receiptF.listAt("list")
                        list?.setCmdValue(receiptF.recordedSns)
                    } catch (e: java.lang.Exception) {
                        Logger.log(e)
                        e.printStackTrace()
                        receiptF.showMsg(e.message ?: e.localizedMessage)
                    }
                    receiptF.updateSnIndex("index")
                }
            }
        }
    }
}
