/*
 * Runs on enter in the piece edit field: it reads the scanned code, clears the field, and lets
 * receiptF.pieceReceipt handle the code with the units and their code index.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class PieceEnterAction(
    private val edit: IWidget,
    private val receiptF: ReceiptF,
    private val units: List<SkuUnitData>,
    private val unitCache: MutableMap<String, SkuUnitData>
) : ()->Unit {

    override fun invoke() {
        val code = (edit as EditImpl).value()
        edit.setText("")
        receiptF.pieceReceipt(code, units, unitCache)
    }



}
