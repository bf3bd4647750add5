/*
 * On each enter press, reads the edit widget's value, clears the field for the next entry, and
 * passes the value with the units to MixReceiptF.pieceReceipt.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class EnterPieceAction(
    private val edit: IWidget,
    private val receipt: MixReceiptF,
    private val units: List<SkuUnitData>,
    private val unitCache: Map<String, SkuUnitData>,
) : () -> Unit {
    override fun invoke() {
        val br = (edit as EditImpl).value()
        edit.setText("")
        // A new mutable copy of the index is made on every call, so changes pieceReceipt makes to
        // it don't reach unitCache.
        receipt.pieceReceipt(br, units, unitCache.toMutableMap())
    }
}
