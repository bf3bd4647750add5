/*
 * After units load, switches the quantity field to numeric input and attaches an
 * LpnReceiptFQtyInput text listener that receives the units, the spinner, the field and a map from
 * unit name to unit.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class QtyInputSetup(
    private val qtyInput: IWidget,
    private val f: LpnReceiptF,
    private val spinner: IWidget?
) : (List<SkuUnitData>) -> Unit {
    override fun invoke(units: List<SkuUnitData>) {
        (qtyInput as EditImpl).typeNum()
        val map = mutableMapOf<String,SkuUnitData>()
        units.forEach {
            // A null unit name becomes the empty key; with duplicate names the last unit wins.
            map[it.unitName?:""] = it
        }
        qtyInput.setOnTextChangedListener(
            LpnReceiptFQtyInput(
                f,
                units,
                spinner,
                map,
                qtyInput
            )
        )
    }
}
