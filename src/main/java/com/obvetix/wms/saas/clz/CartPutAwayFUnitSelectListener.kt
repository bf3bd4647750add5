/*
 * Reacts to a unit name picked in the selector. It updates the shared unit reference and the
 * fragment's unitQty from the matching packing unit of the current line, then refreshes the
 * quantity field's input type.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.putaway.SkuPackingUnit
import kotlin.jvm.internal.Ref

class CartPutAwayFUnitSelectListener(private val qtyUm: Ref.ObjectRef<SkuPackingUnit?>, private val fragment: CartPutAwayF) : Function1<String, Unit> {
    /**
     * Selects the packing unit whose name matches the chosen text; the first match wins, and with
     * no match the previous unit stays.
     */
    override fun invoke(it: String) {
        // A null current line or a null unit list makes this loop empty, so no unit is selected.
        for (itx in CartPutAwayF.current?.skuPackingUnits.orEmpty()) {
            when (itx.unitName) {
                it -> {
                    qtyUm.element = itx
                    fragment.unitQty = itx.unitQty
                    break
                }
                else -> {
                }
            }
        }
        // Reapplies the qty input type so it follows the newly selected unit.
        fragment.editAt("qty", CartPutAwayFSelectedUnitQtyInputTypeLambda(qtyUm))
    }
}
