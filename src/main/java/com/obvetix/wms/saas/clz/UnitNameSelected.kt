/*
 * On a unit name pick, refetches the SKU's units and applies the pick through SelectedUnitApplied,
 * passing a fresh empty reference that receives the matched unit.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.entity.SkuUnitData
import kotlin.jvm.internal.Ref

class UnitNameSelected(
    private val receipt: ReceiptF,
    private val qtyInput: IWidget?,
) :(String)->Unit{
    override fun invoke(unitName: String) {
        val unitRef = Ref.ObjectRef<SkuUnitData>()
        Dats.unitsAt(receipt,  ReceiptF.toReceipt?.warehouseSkuId, SelectedUnitApplied(unitName,receipt,unitRef,qtyInput))
    }
}
