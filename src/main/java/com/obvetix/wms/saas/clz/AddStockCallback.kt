/*
 * Handles the reply to an add-stock request for the CycleF screen. A null reply or one with a
 * nonzero code shows the message and, if the add-stock page is on top, resets its input. A
 * successful reply shows a translated success message and then closes the page or pops back to an
 * earlier screen. onFailed shows the message and resets the input whichever page is on top.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.BaseEntity

class AddStockCallback(private val cycle: CycleF) : Callback<BaseEntity>() {

    override fun onComplete(t: BaseEntity?, responseMsg: String) {
        when {
            t == null -> {
                cycle.showMsg(responseMsg)
                if (cycle.thisPage()?.id == CycleF.CYCLE_ADD_STOCK) cycle.resetAddStockInput()
            }
            //服务器异常
            t.code != 0 -> {
                cycle.showMsg(t._msg(), responseMsg)
                if (cycle.thisPage()?.id == CycleF.CYCLE_ADD_STOCK) cycle.resetAddStockInput()
            }
            else -> {
                cycle.showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                // Success on the add-stock page closes just that page; from any other page the
                // target comes from the ids CycleF reports.
                if (cycle.thisPage()?.id == CycleF.CYCLE_ADD_STOCK) cycle.close()
                else {
                    cycle.ids { ids ->
                        when {
                            // The task screen is checked before task-with-SN, so it wins if both
                            // are present; if neither is found, the app pops to the location
                            // screen.
                            ids.contains(CycleF.CYCLE_TASK) -> {
                                (cycle.activity as BaseActivity).popTo(CycleF.CYCLE_TASK)
                            }

                            ids.contains(CycleF.CYCLE_TASK_WITH_SN) -> {
                                (cycle.activity as BaseActivity).popTo(CycleF.CYCLE_TASK_WITH_SN)
                            }

                            else -> {
                                (cycle.activity as BaseActivity).popTo(CycleF.CYCLE_LOC)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onFailed(msg: String) {
        cycle.showMsg(msg)
        cycle.resetAddStockInput()
    }
}
