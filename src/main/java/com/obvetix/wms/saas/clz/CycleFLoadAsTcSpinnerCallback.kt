/*
 * Builds one SnDetail per serial in the list, all stamped with the unit picked in the spinner. It
 * then submits the batch to checkNumOutOf along with an action that records the details.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.SnDetail

/**
 * Runs when a unit is picked in the spinner. The selected unit is read from the left view's tag
 * and may be null.
 */
internal class CycleFLoadAsTcSpinnerCallback(private val list: List<String>, private val f: CycleF) : (SpinnerImpl) -> Unit {
    override fun invoke(v: SpinnerImpl) {
        // A null tag leaves the unit quantity, code and display name of every SnDetail null.
        val skuUnitData = v.leftV.tag as SkuUnitData?

        val l = ArrayList<SnDetail>()
        // Every serial in the list gets the same unit name, code and quantity.
        list.forEach { sn ->
            l.add(SnDetail(sn, null, null, null, null, null, null, null, unitQty = skuUnitData?.unitQty, qtyUM = skuUnitData?.unitCode, unitDisplayName = skuUnitData?.unitName, trackingCode = null))
        }

        // Recording is deferred to checkNumOutOf, which decides whether CycleFRecordCodesWithSelectedUnitAction runs.
        f.checkNumOutOf(l, CycleFRecordCodesWithSelectedUnitAction(l, f, skuUnitData))
    }

}
