/*
 * No-argument action that moves the ReplishF screen to PICK_TASK.
 */
package com.obvetix.wms.saas.clz

class CheckLpnStartTask(private val f: ReplishF) : () -> Unit {
    override fun invoke() = f.startTo(ReplishF.PICK_TASK)
}
