/*
 * Runs when a unit list arrives: it indexes the list by unitCode and registers an EnterPieceAction
 * as the edit widget's enter handler, so every later enter press reuses that list and index.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class EnterListenerSetup(
    private val edit: IWidget,
    private val receipt: MixReceiptF,
) : (List<SkuUnitData>) -> Unit {
    override fun invoke(units: List<SkuUnitData>) {
        val unitCache = units.associateBy(
            {
                // A null unitCode maps to the empty key, and with duplicate codes associateBy
                // keeps the last unit.
                it.unitCode ?: ""
            },
            {
                it
            },
        )
        (edit as EditImpl).setOnEnterListener(
            EnterPieceAction(edit, receipt, units, unitCache),
        )
    }
}
