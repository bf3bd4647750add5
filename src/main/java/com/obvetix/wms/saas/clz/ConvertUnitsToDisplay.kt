/*
 * Shows the shared received quantity with the first unit's name in "totalQty", then converts the
 * pending quantity field for the loaded units.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.saas.entity.SkuUnitData

class ConvertUnitsToDisplay(private val receipt: ReceiptF): (List<SkuUnitData>)->Unit{
    override fun invoke(units: List<SkuUnitData>) {
        receipt.idAt("totalQty")?.setValue(ReceiptF._qty.display()+units.getOrNull(0)?.unitName)
        receipt.convertUnitDisplay("qty_to_be_receipted",units)
    }
}
