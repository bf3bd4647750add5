/*
 * Opens the item screen only when the shared CycleF.cycleData is set; when it is null, shows a
 * translated task-empty data-error message instead.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant

class TaskByLocEmptyCheck(private val cycle: CycleF) : Function0<Unit> {
    override fun invoke() {
        if (CycleF.cycleData == null)
            cycle.showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_TASK_EMPTY))
        else {
            cycle.startTo(CycleF.CYCLE_ITEM)
        }
    }
}
