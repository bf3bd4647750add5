/*
 * Action that sends the cycle confirmation request through the fragment when invoked.
 */
package com.obvetix.wms.saas.clz

class InitConfirmCycleAction(private val cycleF: CycleF) : ()-> Unit {
    override fun invoke() {
        cycleF.askApi2ConfirmCycle()
    }
}
