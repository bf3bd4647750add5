package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

internal class PickDistributeFUpdateUi21(val output: IWidget, val units: List<SkuUnitData>, val f: PickDistributeF) :
    (EditImpl) -> Unit {
    override fun invoke(it: EditImpl) {
        it.setOnTextChangedListener(PickDistributeFUpdateUi211(it, output, units, f))
    }
}
