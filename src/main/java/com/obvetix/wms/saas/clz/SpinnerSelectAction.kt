/*
 * Puts the SkuUnitData mapped to the chosen spinner text into leftV's tag; text missing from the
 * map stores null.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class SpinnerSelectAction(
    private val spinnerImpl: SpinnerImpl,
    private val map: Map<String, SkuUnitData>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        spinnerImpl.leftV.tag = map.get(it)
    }

}
