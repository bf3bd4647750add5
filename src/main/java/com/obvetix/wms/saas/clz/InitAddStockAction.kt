/*
 * Action that starts the fragment's add-stock flow when invoked.
 */
package com.obvetix.wms.saas.clz

class InitAddStockAction(private val cycleF: CycleF): ()-> Unit {
    override fun invoke() {
        cycleF.doAddStock()
    }
}
