/*
 * Takes the unit chosen in the spinner for serial number sn and looks it up in units by display
 * name. Unless snNumOutOf rejects its quantity, it adds that quantity to receipt's collected total
 * and stores sn with the unit name and code in recordedSns and snCache. It then refreshes the
 * "list" and "index" widgets and calls tryCompleteCollectSn.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal

/**
 * @param units 包装集合
 * @param receipt ReceiptF
 * @param sn 条码
 */
class ReceiptFRecordSnAction(
    private val units: List<SkuUnitData>,
    private val receipt: ReceiptF,
    private val sn: String
) : (SpinnerImpl) -> Unit {
    override fun invoke(spinnerImpl: SpinnerImpl) {
        val unit = spinnerImpl.valueAsString()
        var find = false
        var qty: BigDecimal? = null
        var code: String? = null
        var name: String? = null
        // Only the first unit whose name equals the spinner text is used.
        for (u in units) {
            if (u.unitName == unit) {
                qty = u.unitQty
                code = u.unitCode
                name = u.unitName
                find = true
                break
            }
        }
        if (find) {
            // When the limit is exceeded nothing is recorded.
            if (receipt.snNumOutOf(qty)) {
                receipt.showMsg(Translate.translate(Constant.TrasnKey.RF_NUM_CANT_OUT_OF))
            } else {
                // A null total or unitQty counts as zero.
                receipt.snCollectedQty = (receipt.snCollectedQty?: BigDecimal.ZERO).add(qty?: BigDecimal.ZERO)

                val map = mapOf("key" to sn, "id" to (name?: ""), "unitCode" to (code?: ""))
                receipt.recordedSns.add(map)
                // The cache is keyed by sn, so a repeat overwrites its entry while the list keeps
                // growing.
                receipt.snCache[sn] = map
                try {
                    (receipt.listAt("list"))?.setCmdValue(receipt.recordedSns)
                } catch (e: Exception) {
                    Logger.log(e)
                    e.printStackTrace()
                    receipt.showMsg(e.message ?: e.localizedMessage)
                }
                receipt.updateSnIndex("index")
                receipt.tryCompleteCollectSn()
            }
        } else {
            receipt.showMsg(Translate.translate(Constant.TrasnKey.RF_ITEM_NOT_FIND_BY_UNIT))
        }
    }
}
