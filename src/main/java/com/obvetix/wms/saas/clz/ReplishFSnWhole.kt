/*
 * Branches on a loaded serial-control record, running yes when snWhole() is true and no otherwise.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SnControlData

class ReplishFSnWhole(private val yes: () -> Unit, private val no: () -> Unit): (SnControlData) -> Unit {
    override fun invoke(snControl: SnControlData) {
        if (snControl.snWhole()) {
            yes()
        } else {
            no()
        }
    }
}
