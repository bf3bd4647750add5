package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl

class SkuSpinnerSetup(private val list: List<String>, private val cycle: CycleF) : (SpinnerImpl) -> Unit {

    override fun invoke(it: SpinnerImpl) {
        it.setValue(list)
        CycleF.skuId = cycle.skuList.getOrNull(0)?.id
        // Keeps CycleF.skuId in step with the selection; an out-of-range position gives null. The
        // position is in the list the dialog showed, which leaves the item chosen before out.
        var chosen = list.indexOf(it.value())
        it.setOnSelectPosListener { pos ->
            chosen = if (chosen in 0..pos) pos + 1 else pos
            CycleF.skuId = cycle.skuList?.getOrNull(chosen)?.id
        }
        // Simulates a tap on the left view right after setup.
        it.leftV.callOnClick()
    }
}
