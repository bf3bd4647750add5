/*
 * Turns each qty input edit into ReceiptF._qty and the totalQty label: the typed number is
 * multiplied by the selected unit's unitQty when the spinner's current name is in the map, and is
 * otherwise taken as it is.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Qty 输入框文本变化的回调。根据选中的单位计算实际数量, 并更新 totalQty 显示。
 */
class QtyTextChanged(
    private val receipt: ReceiptF,
    private val units: List<SkuUnitData>,
    private val spinner: IWidget?,
    private val map: Map<String, SkuUnitData>,
    private val qtyInput: IWidget?,
) : (String) -> Unit {
    override fun invoke(text: String) {
        if (text.isEmpty()) {
            // Empty input resets both the label and the shared quantity to zero, labelled with the
            // first unit's name.
            receipt.idAt("totalQty")?.setValue("0" + units.getOrNull(0)?.unitName)
            ReceiptF._qty = BigDecimal.ZERO
            return
        }
        try {
            if (spinner != null && map[spinner!!.valueAsString()] != null) {
                val unit: SkuUnitData? =
                    map[spinner!!.valueAsString()]
                val unitQty: BigDecimal = unit?.unitQty ?: BigDecimal.ONE
                // Example: text "2" with unitQty 12 gives 24.000000 after rounding half up to six
                // places; a null unitQty counts as one.
                ReceiptF._qty = BigDecimal(text).multiply(unitQty)
                    .setScale(6, RoundingMode.HALF_UP)
                // The label always uses units[0]'s name as its suffix, whichever unit is selected.
                receipt.idAt("totalQty")
                    ?.setValue(ReceiptF._qty?.display() + units[0].unitName)
            } else {
                // With no spinner or no matching name, the number is stored unscaled and the label
                // repeats the typed text.
                ReceiptF._qty = BigDecimal(text)
                receipt.idAt("totalQty")
                    ?.setValue(text + units[0].unitName)
            }
        } catch (e: Exception) {
            // Unparseable text such as "1a" makes BigDecimal throw, and an empty units list makes
            // units[0] throw; both clear the field and reset the quantity to zero.
            ReceiptF._qty = BigDecimal.ZERO
            (qtyInput as EditImpl).setText("")
            receipt.idAt("totalQty")
                ?.setValue("0" + units.getOrNull(0)?.unitName)
        }

    }
}
