/*
 * Once units load, indexes them by unit code and makes enter on the edit widget run
 * PieceEnterAction.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class EnterListenerBinder(
    private val edit: IWidget?,
    private val receiptF: ReceiptF
) : (List<SkuUnitData>)->Unit {

    override fun invoke(units: List<SkuUnitData>) {
        val unitCache = LinkedHashMap<String, SkuUnitData>().apply {
            units.forEach {
                // A null unitCode maps to the empty key, and a repeated code keeps the later unit.
                put(it.unitCode ?: "", it)
            }
        }
        (edit as EditImpl).setOnEnterListener(PieceEnterAction(edit, receiptF, units, unitCache))
    }


}
