/*
 * Fills the spinner with status names, using an empty string where a name is missing. On
 * selection, it stores the code of the first status whose name matches into invF.inventorySts.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.InventoryStsDataObject

class InvFInventoryStsSpinnerBinder(private val spinnerImpl: IWidget, private val invF: InvF) :
    (List<InventoryStsDataObject>) -> Unit {
    override fun invoke(invs: List<InventoryStsDataObject>) {
        val names = ArrayList<String>()
        for (inv in invs) {
            names.add(inv.name?:"")
        }
        (spinnerImpl as SpinnerImpl).setValue(names)
        spinnerImpl.setOnSelectListener {
            // Reset before the search so that an unmatched choice leaves the status null.
            invF.inventorySts = null
            for (inv in invs) {
                if (it == inv.name) {
                    invF.inventorySts = inv.code
                    break
                }
            }
        }
    }

}
