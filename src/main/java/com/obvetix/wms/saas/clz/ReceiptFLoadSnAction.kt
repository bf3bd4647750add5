/*
 * Records serial number sn under the unit picked in the spinner. The unit is found in units by
 * display name and checked with snNumOutOf. It is then added to receipt's collected quantity,
 * recordedSns list and snCache map, after which the "list" and "index" widgets refresh and
 * tryCompleteCollectSn runs.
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
class ReceiptFLoadSnAction(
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
        // The first name match wins, and its unitQty may be null.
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
            if (receipt.snNumOutOf(qty)) {
                receipt.showMsg(Translate.translate(Constant.TrasnKey.RF_NUM_CANT_OUT_OF))
            } else {
                // Null values count as zero, e.g. 12 collected plus a 6-piece unit gives 18.
                receipt.snCollectedQty = (receipt.snCollectedQty?: BigDecimal.ZERO).add(qty?: BigDecimal.ZERO)
                val map = mapOf("key" to sn, "id" to (name?: ""), "unitCode" to (code?: ""))
                receipt.recordedSns.add(map)
                // A repeated sn replaces its cache entry but adds another list row.
                receipt.snCache[sn] = map
                try {
                    (receipt.listAt("list"))?.setCmdValue(receipt.recordedSns)
                } catch (e: Exception) {
                    // A refresh error is only shown; the index update and completion check still
                    // run.
                    Logger.log(e)
                    e.printStackTrace()
                    receipt.showMsg(e.message ?: e.localizedMessage)
                }
                receipt.updateSnIndex("index")
                receipt.tryCompleteCollectSn()
            }
        } else {
            receipt.showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
        }
    }
}
