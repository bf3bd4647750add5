/*
 * Builds a unit-code to quantity map, has the fragment trim the checked serials with it, then
 * shows the recorded serials and refreshes the index.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal

class UnitsTrimAction(private val fragment: LpnBatchReceiptF, private val checked: List<String>) : (List<SkuUnitData>) -> Unit {

    override fun invoke(skuUnits: List<SkuUnitData>) {
        val units: MutableMap<String, BigDecimal> = mutableMapOf()
        for (it in skuUnits) {
            // Null codes become an empty key and null quantities zero; a repeated code keeps its
            // last quantity.
            units[it.unitCode ?: ""] = it.unitQty ?: BigDecimal.ZERO
        }
        fragment.trimSns(checked, units)

        try {
            fragment.listAt("list")?.setCmdValue(fragment.recordedSns)
        } catch (e: Exception) {
            Logger.log(e)
            e.printStackTrace()
            fragment.showMsg(e.message ?: e.localizedMessage)
        }
        fragment.updateSnIndex("index")
    }
}
