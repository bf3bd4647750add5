/*
 * When given a spinner, it reads the unit stored in the spinner's left-view tag and appends one
 * row per serial in sns to list. The same unit, possibly null, goes into skuUnit under each
 * serial.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class CheckSnSpinnerAction(
    private val sns: List<String>,
    private val list: MutableList<Map<String, String>>,
    private val skuUnit: MutableMap<String, SkuUnitData?>
) : Function1<SpinnerImpl, Unit> {

    override fun invoke(it: SpinnerImpl) {
        val value = (it.leftV.tag as SkuUnitData?)
        sns.forEach { sn ->
            list.add(mapOf("serialNumber" to sn, "qtyum" to (value?.unitCode ?: "")))
            skuUnit[sn] = value
        }
    }
}
