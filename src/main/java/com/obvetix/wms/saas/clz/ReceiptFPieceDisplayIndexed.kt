/*
 * Writes a quantity breakdown into widget. From the largest unit down to index 1 it takes as many
 * whole units as fit, then appends any leftover in the base unit (index 0) and the total in
 * parentheses. When ReceiptF.defaultUnitCode is set, units above that code are skipped. remain is
 * shared with the caller and ends holding the uncovered leftover.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.jvm.internal.Ref

/**
 * 生成对应的输入框内容
 *
 * [units] 包装集合
 * [remain] 剩余数量
 * [total] 总数量
 * [widget] 需要显示出来的目标控件
 */
class ReceiptFPieceDisplayIndexed(
    private val units: List<SkuUnitData>,
    private val remain: Ref.ObjectRef<BigDecimal>,
    private val total: BigDecimal?,
    private val widget: IWidget
) : () -> Unit {
    override fun invoke() {
        val sb = StringBuffer()
        var start = ReceiptF.defaultUnitCode.isNullOrEmpty()
        for (i in units.size - 1 downTo 1) {
            val data = units[i]
            data?.unitQty?.let { unitQty ->
                if (start || units[i].unitCode == ReceiptF.defaultUnitCode) {
                    if (!start) start = true
                    // Example: units each(1), inner(6), case(24), default inner, remain 30. Case
                    // is skipped, inner gives " 5 inner", and remain becomes 0, so no leftover is
                    // written.
                    if (remain.element >= unitQty) {
                        val scale = remain.element.divide(unitQty, 2, RoundingMode.HALF_UP).toInt()
                        sb.append(" ").append(scale).append(" ").append(units[i]?.unitName)
                        remain.element = remain.element.subtract(unitQty.multiply(BigDecimal.valueOf(scale.toLong())))
                    }
                }
            }
        }
        if (remain.element.compareTo(BigDecimal.ZERO) != 0) {
            sb.append(remain.element.display()).append(units[0]?.unitName)
        }
        sb.append("(").append(total?.display()).append(units[0]?.unitName).append(")")
        widget.setValue(sb.toString())
    }
}
