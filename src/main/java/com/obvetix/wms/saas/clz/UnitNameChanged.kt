/*
 * Handles a newly chosen unit name by loading the SKU's units through Dats.unitsAt and handing
 * them to UnitNameSelection.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.entity.SkuUnitData
import kotlin.jvm.internal.Ref

class UnitNameChanged(
    private val f: LpnReceiptF,
    private val qtyInput: IWidget?
) : (String) -> Unit {
    override fun invoke(unitName: String) {
        // Starts empty; UnitNameSelection fills it with the unit that matches the name, if one
        // exists.
        val unit: Ref.ObjectRef<SkuUnitData> = Ref.ObjectRef()
        Dats.unitsAt(
            f,
            ReceiptF.toReceipt?.warehouseSkuId,
            UnitNameSelection(
                unitName,
                f,
                unit,
                qtyInput
            )
        )
    }

}
