package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl

class SkuSpinnerSetup(private val list: List<String>, private val cycle: CycleF) : (SpinnerImpl) -> Unit {

    override fun invoke(it: SpinnerImpl) {
        it.setValue(list)
        CycleF.skuId = cycle.skuList.getOrNull(0)?.id
        // Keeps CycleF.skuId in step with the selection; an out-of-range position gives null.
        it.setOnSelectPosListener { pos ->
            CycleF.skuId = cycle.skuList?.getOrNull(pos)?.id
        }
        // Simulates a tap on the left view right after setup.
        it.leftV.callOnClick()
    }
}
