/*
 * Applies a chosen unit name: the matching unit's code becomes ReceiptF.defaultUnitCode and sets
 * the "edit_qty" input mode, then the entered quantity times that unit's unitQty is stored in
 * ReceiptF._qty and shown in the totalQty field.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.display
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.SkuUnitData
import kotlin.jvm.internal.Ref
import java.math.BigDecimal
import java.math.RoundingMode

class UnitNameSelection(
    private val name: String,
    private val f: LpnReceiptF,
    private val unit: Ref.ObjectRef<SkuUnitData>,
    private val qtyInput: IWidget?
) : (List<SkuUnitData>) -> Unit {
    override fun invoke(l: List<SkuUnitData>) {
        for (item in l) {
            // With no matching name, defaultUnitCode keeps its earlier value and unit.element
            // stays null.
            if (name == item.unitName) {
                ReceiptF.defaultUnitCode = item.unitCode
                f.editAt("edit_qty", UnitEditTypeSetup(item))
                unit.element = item
                break
            }
        }
        // Without a totalQty widget the method stops here, after the unit change has been applied.
        val totalQty = f.idAt("totalQty") ?: return
        // An earlier defaultUnitCode also passes this check when the new name matched nothing.
        if (!ReceiptF.defaultUnitCode.isNullOrEmpty()) {
            val qty = qtyInput?.valueAsString()
            if (qty.isNullOrEmpty()) {
                totalQty.setValue("0${l.getOrNull(0)?.unitName}")
            } else {
                try {
                    val skuUnit = BigDecimal(qty)
                    // Example: input "3" with unitQty 12 gives 36.000000; if no unit matched, the
                    // quantity is multiplied by 1.
                    ReceiptF._qty = skuUnit.multiply(unit.element?.unitQty ?: BigDecimal.ONE)
                        .setScale(6, RoundingMode.HALF_UP)
                    // The suffix is the first unit's name, not the chosen unit's, and it is empty
                    // for an empty list.
                    totalQty.setValue("${display(ReceiptF._qty)}" + (l.getOrNull(0)?.unitName ?: ""))
                } catch (error: Exception) {
                    Logger.log(error)
                    totalQty.setValue("")
                }
            }
        } else {
            // No default unit code is known, so the total is cleared and an error message is
            // shown.
            totalQty.setValue("")
            f.showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_UNIT))
        }
    }


}
