/*
 * On a new spinner selection, fetches the units of the SKU being received and lets UnitSelected
 * apply the chosen name to them.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.entity.SkuUnitData
import kotlin.jvm.internal.Ref

/**
 * 单位下拉框选中变化时, 重新加载待收货商品的单位列表后再处理选中的单位。
 */
class QtyInputChanged(
    private val receipt: MixReceiptF,
    private val qtyInput: IWidget?,
) :
    (String) -> Unit {
    override fun invoke(text: String) {
        // Starts empty; UnitSelected fills it when a unit's name equals text and then reads its
        // unitQty back.
        val unit = Ref.ObjectRef<SkuUnitData>()
        // A null toReceipt passes a null warehouseSkuId to Dats.unitsAt.
        Dats.unitsAt(
            receipt,
            ReceiptF.toReceipt?.warehouseSkuId,
            UnitSelected(
                text,
                receipt,
                unit,
                qtyInput,
            ),
        )
    }
}
