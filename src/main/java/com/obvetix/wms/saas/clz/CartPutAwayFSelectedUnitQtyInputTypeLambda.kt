/*
 * Applies the quantity field's input type from the unit held in the shared reference. The
 * reference is read when invoked, so the unit just chosen by the unit selector is the one used.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.putaway.SkuPackingUnit
import kotlin.jvm.internal.Ref

class CartPutAwayFSelectedUnitQtyInputTypeLambda(private val qtyUm: Ref.ObjectRef<SkuPackingUnit?>) : Function1<EditImpl, Unit> {
    override fun invoke(it: EditImpl) {
        when {
            // Only the "EA" unit allows decimal input; every other unit, or no unit selected, is
            // limited to whole numbers.
            qtyUm.element?.unitCode == "EA" -> {
                it.typeNum()
            }
            else -> {
                it.typeNumWithoutDecimal()
            }
        }
    }
}
