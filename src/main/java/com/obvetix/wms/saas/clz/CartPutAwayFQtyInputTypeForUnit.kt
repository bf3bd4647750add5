/*
 * Sets the quantity field's input type from the packing unit held in the shared reference. The
 * reference is read at call time, so a unit chosen later is picked up.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.putaway.SkuPackingUnit
import kotlin.jvm.internal.Ref

class CartPutAwayFQtyInputTypeForUnit(private val qtyUm: Ref.ObjectRef<SkuPackingUnit?>) : Function1<EditImpl, Unit> {
    override fun invoke(it: EditImpl) {
        when {
            // Decimal input only for "EA"; a null unit falls to whole numbers.
            qtyUm.element?.unitCode == "EA" -> {
                it.typeNum()
            }
            else -> {
                it.typeNumWithoutDecimal()
            }
        }
    }
}
