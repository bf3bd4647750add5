/*
 * Fills the unit spinner for the current task and preselects its quantity unit. Units come from
 * skuPackingUnits with nulls dropped, and f.currentUnit starts as detail.qtyUM. The matching unit
 * is selected and sets the picked-quantity hint; unless SN collection is on, it also limits
 * pickQty input. A select listener handles later choices.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.pick.PickTaskData
import com.obvetix.wms.saas.entity.pick.collectSn

class PickFUpdateUiSpinnerLambda(
    private val f: PickF,
    private val current: PickTaskData?
) :(SpinnerImpl)->Unit{

    override fun invoke(p1: SpinnerImpl) {
        val units = ArrayList<SkuUnitData>()
        f.currentUnit = current?.detail?.qtyUM
        current?.skuPackingUnits?.forEach { u ->
            u?.let {
                units.add(it)
            }
        }
        // Spinner entries keep the units' order; a null unitName shows as empty.
        p1.setValue(units.map { it.unitName?:"" })

        for (u in units) {
            if (u.unitCode==f.currentUnit) {
                p1.setSelected(u.unitName)
                f.setPickedQtyHint(u)

                // 只有在未开启「录入 SN」模式时，才根据单位精度限制拣货数量输入
                if (!collectSn(current)) {
                    f.editAt("pickQty"){

                        if (u.unitCode=="EA") {
                            it.typeNum()

                        } else {
                            it.typeNumWithoutDecimal()
                        }
                    }
                }

                break
            }
        }

        p1.setOnSelectListener(PickFUpdateUiSelectLambda(units, f))
    }
}
