/*
 * Takes the SKU's unit list and registers a ReceiptFRejectUnitSelected listener on the spinner.
 * The spinner must be a SpinnerImpl, or the cast throws ClassCastException.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.SkuUnitData

/**
 * Recalculates the reject quantity each time a unit is picked in the spinner.
 */
class ReceiptFRejectUnitSelectSetup(private val spinner: IWidget, private val receiptF: ReceiptF, private val qtyInput: IWidget) : (List<SkuUnitData>) -> Unit {
    override fun invoke(units: List<SkuUnitData>) {
        (spinner as SpinnerImpl).setOnSelectListener(ReceiptFRejectUnitSelected(units, receiptF, qtyInput))
    }
}
