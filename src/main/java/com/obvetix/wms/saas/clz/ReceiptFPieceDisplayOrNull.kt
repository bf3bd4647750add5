/*
 * Writes a quantity breakdown into widget. From the largest unit down to index 1 it takes as many
 * whole units as fit, appends any leftover in the base unit at index 0, then adds the total in
 * parentheses. remain is shared with the caller and ends holding what the larger units did not
 * cover.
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
class ReceiptFPieceDisplayOrNull(
    private val units: List<SkuUnitData>,
    private val remain: Ref.ObjectRef<BigDecimal>,
    private val total: BigDecimal?,
    private val widget: IWidget
) : () -> Unit {
    override fun invoke() {
        val sb = StringBuffer()
        for (i in units.size - 1 downTo 1) {
            val data = units.getOrNull(i)
            data?.unitQty?.let { unitQty ->
                if (remain.element >= unitQty && unitQty.compareTo(BigDecimal.ZERO) != 0) {
                    val scale = remain.element.divide(unitQty, 2, RoundingMode.HALF_UP).toInt()
                    sb.append(" ").append(scale).append(" ").append(units[i]?.unitName)
                    remain.element = remain.element.subtract(unitQty.multiply(BigDecimal.valueOf(scale.toLong())))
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
