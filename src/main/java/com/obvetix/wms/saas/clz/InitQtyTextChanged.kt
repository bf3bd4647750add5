/*
 * Text-change listener that mirrors the typed quantity into displayWidget. If the current unit of
 * PickF is in the list, the quantity is multiplied by that unit's unitQty first. An empty entry or
 * exactly "0" clears the display.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal

class InitQtyTextChanged(
    private val edit: EditImpl,
    private val displayWidget: IWidget,
    private val units: List<SkuUnitData>,
    private val pickF: PickF

) : (String) -> Unit {

    /**
     * The unit argument is ignored; the text is read from edit.
     */
    override fun invoke(unit: String) {

        val str = edit.valueAsString().trim()

        if (str.isEmpty()) {

            displayWidget.setValue("")

        } else if (str == "0") {

            displayWidget.setValue("")

        } else {

            try {

                var bd = str.toBigDecimal()

                var find = false

                // The first unit matching currentUnit wins. For example, typing 3 with unitQty 12
                // shows 36 followed by the name of the list's first unit.
                for (u in units) if (u.unitCode == pickF.currentUnit) {

                    // A null unitQty counts as 1.
                    bd *= u.unitQty ?: BigDecimal.ONE

                    displayWidget.setValue("${display(bd)} ( ${units.getOrNull(0)?.unitName} )")

                    find = true

                    break
                }

                if (!find) displayWidget.setValue(display(bd))

            } catch (e: Exception) {

                // Text that cannot be parsed, such as "1.2.3", clears the edit and shows the
                // illegal-input message.
                edit.setValue("")

                pickF.showMsg(Translate.translate(Constant.TrasnKey.RF_ILLEGAL_INPUT))
            }
        }
    }
}
