/*
 * Resets the totalQty display to zero, suffixed with the first unit's name, then refreshes
 * "qty_to_be_receipted" for these units.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SkuUnitData

class TotalQtyUnitsShown(private val f: LpnReceiptF) : (List<SkuUnitData>) -> Unit  {
    override fun invoke(l: List<SkuUnitData>) {
        f.idAt("totalQty")?.setValue("0${l.getOrNull(0)?.unitName}")
        f.convertUnitDisplay("qty_to_be_receipted",l)
    }

}
