/*
 * Once units load, sets decimal input on the quantity editor and attaches a QtyTextChanged
 * listener holding the units.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class QtyInputUnitsLoaded(
    private val qtyInput: IWidget?,
    private val receipt: ReceiptF,
    private val spinner: IWidget?
) :(List<SkuUnitData>)->Unit{
    override fun invoke(units: List<SkuUnitData>) {
        (qtyInput as EditImpl).typeNum()
        val map  =LinkedHashMap<String,SkuUnitData>()
        // Insertion order is kept; a null name becomes "", and a duplicate name keeps the later
        // unit.
        units.forEach {map.put(it.unitName?:"",it) }

        qtyInput.setOnTextChangedListener(QtyTextChanged(receipt,units,spinner,map,qtyInput))
    }
}
