/*
 * Reconciles checked serials with the SKU's units. It builds a unit-code to quantity map, trims
 * the serials with it, refreshes the list widget and then updates the index widget.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal

internal class LpnReceiptFTryCompleteCollectSnUnitsTrimAction(
    private val lpnReceiptF: LpnReceiptF,
    private val checked: List<String>
) : (List<SkuUnitData>) -> Unit {
    /**
     * Duplicate unit codes keep the last quantity; null codes map to "" and null quantities to
     * zero.
     */
    override fun invoke(units: List<SkuUnitData>) {
        // Unit code -> quantity per unit
        lpnReceiptF.trimSns(checked, units.associate {
            // Example: units CS with 12 and EA with 1 give {CS=12, EA=1}.
            Pair(
                it.unitCode ?: "",
                it.unitQty ?: BigDecimal.ZERO
            )
        })
        // A display failure is logged and shown but does not stop the index update below.
        try {
            // listAt may return null, in which case nothing is shown; recordedSns is read only
            // after trimSns has returned.
            lpnReceiptF.listAt("list")?.setCmdValue(lpnReceiptF.recordedSns)
        } catch (e: Exception) {
            Logger.log(e)
            e.printStackTrace()
            lpnReceiptF.showMsg(e.message ?: e.localizedMessage)
        }
        lpnReceiptF.updateSnIndex("index")
    }

}
