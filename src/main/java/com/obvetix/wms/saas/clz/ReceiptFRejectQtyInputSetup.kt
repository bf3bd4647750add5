/*
 * Takes the SKU's unit list, makes the quantity field numeric and indexes the units by display
 * name. The text listener uses that index to look up the unit currently selected in the spinner.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

/**
 * Sets up the quantity input to convert entered amounts through the unit list it receives.
 */
class ReceiptFRejectQtyInputSetup(private val qtyInput: IWidget, private val receiptF: ReceiptF, private val spinner: IWidget?) : (List<SkuUnitData>) -> Unit {
    override fun invoke(units: List<SkuUnitData>) {
        (qtyInput as EditImpl).typeNum()
        val map = mutableMapOf<String, SkuUnitData>()
        units.forEach {
            // Units with a null name share the "" key, so only the last of them stays reachable.
            map[it.unitName ?: ""] = it
        }
        // The map and list are built once per call, so the listener only sees the units passed in
        // here.
        qtyInput.setOnTextChangedListener(ReceiptFRejectQtyTextChanged(receiptF, units, spinner, map, qtyInput))
    }
}
