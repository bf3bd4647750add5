/*
 * When invoked, shows the translated location-is-empty message on the given CycleF, and does
 * nothing else.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant

class LocEmptyMessage(private val cycle: CycleF) : Function0<Unit> {
    override fun invoke() {
        cycle.showMsg(Translate.translate(Constant.TrasnKey.RF_THE_LOC_IS_EMPTY))
    }

}
