/*
 * Applies a spinner selection once the SKU's units are fetched: finds the unit whose name equals
 * the selected text, makes its code the shared default, and recomputes the total from the current
 * qty input. The matched unit goes into the shared Ref so that the quantity step can read its
 * unitQty.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.display
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.jvm.internal.Ref

/**
 * Unit 选中变化时, 重新计算总数量并更新 totalQty 显示。
 */
class UnitSelected(
    private val text: String,
    private val receipt: MixReceiptF,
    private val unit: Ref.ObjectRef<SkuUnitData>,
    private val qtyInput: IWidget?,
) : (List<SkuUnitData>) -> Unit {
    override fun invoke(l: List<SkuUnitData>) {
        for (it in l) {
            if (text == it.unitName) {
                // This overwrites the shared default that SpinnerUnitsLoaded and PieceUnitsConvert
                // read on later loads.
                ReceiptF.defaultUnitCode = it.unitCode
                receipt.editAt("edit_qty", SelectedUnitNumTyper(it))
                unit.element = it
                break
            }
        }
        receipt.idAt("totalQty")?.run {
            // A match with a non-empty code passes this check, and so does an earlier default that
            // stays in place when no name matched.
            if (!ReceiptF.defaultUnitCode.isNullOrEmpty()) {
                val mVal = qtyInput?.valueAsString()
                if (mVal.isNullOrEmpty()) {
                    setValue("0" + l.getOrNull(0)?.unitName)
                } else {
                    try {
                        val newQty = BigDecimal(mVal)
                        // When no unit matched, unit.element stays null and the multiplier is one.
                        val unitQty: BigDecimal = unit.element?.unitQty ?: BigDecimal.ONE
                        // Example: input "3" with unitQty 6 gives 18.000000; the label suffix is
                        // the first unit's name, or nothing for an empty list.
                        ReceiptF._qty = newQty.multiply(unitQty).setScale(6, RoundingMode.HALF_UP)
                        setValue(ReceiptF._qty.display() + (l.getOrNull(0)?.unitName ?: ""))
                    } catch (e: Exception) {
                        // Non-numeric input is logged and the label cleared, while _qty keeps its
                        // previous value.
                        Logger.log(e)
                        setValue("")
                    }
                }
            } else {
                // With no default code the total can't be converted, so the label is cleared and a
                // translated error is shown.
                setValue("")
                receipt.showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_UNIT))
            }
        }
    }
}
