/*
 * Forwards serial details from the batch check to the fragment's loadSns.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SnDetail

class RealLoadFilteredCallback(private val cycleF: CycleF) : (List<SnDetail>)-> Unit {
    override fun invoke(snDetails: List<SnDetail>) {
        cycleF.loadSns(snDetails)
    }
}
