/*
 * Builds the unit spinner for the current pick task. It shows the names of the task's packing
 * units, preselects the one matching the task's quantity unit, configures pickQty from it and
 * attaches a listener for later choices.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.pick.PickTaskData

internal class PickDistributeFInitUnitSpinnerLambda(
    val f: PickDistributeF,
    val current: PickTaskData?
) : (SpinnerImpl) -> Unit {
    /**
     * Fills the unit spinner and preselects the task's quantity unit.
     */
    override fun invoke(widget: SpinnerImpl) {
        val units: MutableList<SkuUnitData> = mutableListOf()
        // currentUnit must be set before the loop, which compares unit codes against it.
        f.currentUnit = current?.detail?.qtyUM
        // Null entries are dropped, so spinner positions match the units list used by the
        // listener.
        current?.skuPackingUnits?.forEach {
            it?.run {
                units.add(it)
            }
        }
        // A null unit name shows as an empty entry but keeps its position.
        widget.setValue(units.map { it.unitName ?: "" })

        // If no unit code matches, nothing is selected and pickQty keeps its previous hint and
        // input type.
        for (u in units) {
            // Example: currentUnit CS with units EA and CS selects CS and limits pickQty to whole
            // numbers; break keeps only the first match.
            if (u.unitCode == f.currentUnit) {
                widget.setSelected(u.unitName)
                f.setPickedQtyHint(u)
                f.editAt("pickQty", PickDistributeFTaskUnitQtyInputTypeLambda(u))
                break
            }
        }
        widget.setOnSelectListener(PickDistributeFUnitSelectedListener(units, f))
    }
}
