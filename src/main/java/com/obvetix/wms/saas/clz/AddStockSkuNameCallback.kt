/*
 * Records the SKU chosen from the name spinner into the shared current cycle detail, then opens
 * the add-stock serial list screen.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.cycle.CycleTaskDetail

class AddStockSkuNameCallback(private val cycleF: CycleF): (SpinnerImpl)-> Unit {
    override fun invoke(spinnerImpl: SpinnerImpl) {
        // A new detail is built only when none exists; otherwise the existing one is updated in
        // place, so its other fields are kept.
        if (CycleF._current == null) CycleF._current = CycleTaskDetail(skuName = spinnerImpl.value(), warehouseSkuId = CycleF.skuId, skuCode = cycleF.idAt("edit_skuCode")?.valueAsString())
        else {
            CycleF._current?.warehouseSkuId = CycleF.skuId
            CycleF._current?.skuCode = cycleF.idAt("edit_skuCode")?.valueAsString()
            CycleF._current?.skuName = spinnerImpl.value()
        }

        cycleF.startTo(CycleF.CYCLE_ADD_STOCK_SNS_LIST)
    }
}
