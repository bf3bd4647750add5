/*
 * Adds one serial to the shared loaded set, then recomputes the UI.
 */
package com.obvetix.wms.saas.clz

class InvFRealLoadSnsAction(private val sn: String, private val invF: InvF) : () -> Unit {
    override fun invoke() {
        InvF.loadedSns.add(sn)
        invF.caculateAndUpdateUi()
    }
    
}
