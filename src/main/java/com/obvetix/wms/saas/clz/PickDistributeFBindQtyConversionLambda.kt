/*
 * Attaches a quantity conversion listener to a pick quantity edit.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

internal class PickDistributeFBindQtyConversionLambda(val output: IWidget, val units: List<SkuUnitData>, val f: PickDistributeF) :
    (EditImpl) -> Unit {
    override fun invoke(it: EditImpl) {
        // The listener reads f.currentUnit at each text change, so later unit switches need no
        // rebinding.
        it.setOnTextChangedListener(PickDistributeFQtyConversionListener(it, output, units, f))
    }
}
