/*
 * Text-changed listener on the pick quantity field. It rereads the field rather than using its
 * callback argument. It then finds the packing unit of ReplishF.current whose code equals
 * owner.currentUnit and writes the converted amount into widget.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant
import java.math.BigDecimal

class ReplishFPickQtyConversionListener(
    private val edit: EditImpl,
    private val widget: IWidget,
    private val owner: ReplishF
): Function1<String, Unit> {
    /**
     * Mirrors the typed quantity into the widget, converted by the current unit's factor.
     */
    override fun invoke(unit: String) {
        val str = edit.valueAsString().trim()
        if (str.isEmpty()) {
            widget.setValue("")
        } else if(str == "0") {
            widget.setValue("")
        } else {
            // Text that BigDecimal cannot parse clears the field and shows the illegal-input
            // message.
            try {
                var bd = BigDecimal(str)
                var find = false
                // With no current task or no packing units, the loop is skipped and the value is
                // shown as typed.
                for (u in (ReplishF.current?.skuPackingUnits ?: emptyList())) {
                    // 单位切换
                    if (u?.unitCode != owner.currentUnit)
                        continue
                    // A null factor counts as 1. Example: 3 at unit factor 12 shows 36.
                    bd *= (u?.unitQty ?: BigDecimal.ONE)
                    // The converted amount is labelled with the name of the first packing unit.
                    widget.setValue("${bd.display()} ( ${ReplishF.current?.skuPackingUnits?.getOrNull(0)?.unitName} )")
                    find = true
                    break
                }
                // No unit matches the current one, so the value is shown unconverted.
                if (!find) {
                    widget.setValue(bd.display())
                }
            } catch (e: Exception) {
                edit.setValue("")
                owner.showMsg(Translate.translate(Constant.TrasnKey.RF_ILLEGAL_INPUT))
            }
        }
    }

}
