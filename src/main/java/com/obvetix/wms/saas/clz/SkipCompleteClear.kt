/*
 * Clears the PickF input and any pickQty field, makes the first task current, then advances
 * automatically.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget

class SkipCompleteClear(
    private val pickF: PickF
) : () -> Unit {

    override fun invoke() {

        pickF.clearInput()

        pickF.idAt("pickQty")?.setValue("")

        PickF.current = PickF.pickTasks?.getOrNull(0)

        pickF.auto2Next()
    }
}
