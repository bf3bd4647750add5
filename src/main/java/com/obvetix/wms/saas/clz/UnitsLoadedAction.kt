/*
 * Builds a unit-code-to-quantity map from loaded SKU units, trims the checked serial numbers with
 * it, then refreshes the list and the index field.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal

class UnitsLoadedAction(private val fragment: MixReceiptF, private val checked: List<String>) :
    (List<SkuUnitData>) -> Unit {
    override fun invoke(units: List<SkuUnitData>) {
        // Null codes become "" and null quantities become zero; associate overwrites earlier keys,
        // so a duplicate code keeps the last quantity.
        val unit2qty = units.associate { (it.unitCode ?: "") to (it.unitQty ?: BigDecimal.ZERO) }
        fragment.trimSns(checked, unit2qty)
        // If updating the list fails, the error is logged and shown, and updateSnIndex still runs
        // afterwards.
        try {
            val list = fragment.listAt("list")
            list?.run { setCmdValue(fragment.recordedSns) }
        } catch (x: Exception) {
            Logger.log(x)
            x.printStackTrace()
            fragment.showMsg(x.message ?: x.localizedMessage)
        }
        fragment.updateSnIndex("index")
    }
}
