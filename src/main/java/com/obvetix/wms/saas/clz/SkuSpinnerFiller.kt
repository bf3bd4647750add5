/*
 * Loads list into the spinner after fillFirst(true), then sets the shared CycleF.skuId to the
 * first SKU's id, or null when there is none.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl

class SkuSpinnerFiller(private val list: List<String>, private val cycle: CycleF) : (SpinnerImpl) -> Unit {
    override fun invoke(it: SpinnerImpl) {
        it.fillFirst(true)
        it.setValue(list)
        CycleF.skuId = cycle.skuList.getOrNull(0)?.id
    }

}
