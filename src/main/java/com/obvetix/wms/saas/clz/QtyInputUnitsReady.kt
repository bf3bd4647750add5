/*
 * Once the unit list loads, allows decimal input in the qty field and attaches a QtyTextChanged
 * listener that converts each edit by the unit shown in the spinner.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

/**
 * Units 成功返回时, 把单位列表绑定到 qty 输入框的文本变化监听器上。
 */
class QtyInputUnitsReady(
    private val qtyInput: IWidget,
    private val receipt: MixReceiptF,
    private val spinner: IWidget?,
) : (List<SkuUnitData>) -> Unit {
    override fun invoke(units: List<SkuUnitData>) {
        (qtyInput as EditImpl).typeNum()
        val map = units.associateBy({
            // Keyed by unitName because the spinner reports the displayed name; null names share
            // the empty key, and a later duplicate name replaces the earlier unit.
            it.unitName ?: ""
        }, {
            it
        })
        qtyInput.setOnTextChangedListener(
            QtyTextChanged(
                receipt,
                units,
                spinner,
                map,
                qtyInput,
            ),
        )
    }
}
