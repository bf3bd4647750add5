/*
 * Resets the totalQty label to zero in the first unit's name and refreshes the qty_to_be_receipted
 * display for the unit list just loaded.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.entity.SkuUnitData

class UnitsTotalDisplay(private val receipt: MixReceiptF) : (List<SkuUnitData>) -> Unit {
    override fun invoke(l: List<SkuUnitData>) {
        receipt.idAt("totalQty")
            ?.setValue("0" + l.getOrNull(0)?.unitName)
        receipt.convertUnitDisplay("qty_to_be_receipted", l)
    }
}
