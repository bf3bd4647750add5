/*
 * Handles the server reply to a pick confirmation made after a location change. Failures show a
 * message through the fragment passed in. On success, it refreshes the shared static
 * PickDistributeF state and hands the quantity given at construction to autoQueryNext. Two
 * continuations go with it, and both store the returned data and reopen the distribute screens.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.pick.PickDistributeEntity
import com.obvetix.wms.saas.entity.pick.collectSn
import java.math.BigDecimal

class ConfirmByChangeLocCallback(
    private val distributeF: PickDistributeF,
    private val qty: BigDecimal,
) : Callback<PickDistributeEntity>() {
    override fun onComplete(t: PickDistributeEntity?, responseMsg: String) {
        // A null body carries no code, so only the transport message can be shown.
        if (null == t) {
            distributeF.showMsg(responseMsg)
            return
        }
        // Any code other than "0", including an empty one, is treated as a business failure and
        // its message is shown.
        when (t.code != "0") {
            true -> distributeF.showMsg(t.message, responseMsg)
            else -> {
                distributeF.showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                distributeF.clearInput()
                // The chosen location is reset after each successful confirmation.
                PickDistributeF.locSelected = null
                distributeF.autoQueryNext(qty, {
                    PickDistributeF.distributeDatas = t.data
                    PickDistributeF.units = PickDistributeF.current?.skuPackingUnits?.filterNotNull()
                    PickDistributeF.skuCode = PickDistributeF.current?.detail?.skuCode
                    PickDistributeF.skuName = PickDistributeF.current?.detail?.skuName
                    (distributeF.activity as BaseActivity).closeToAndStart(
                        PickDistributeF.PICK_DISTRIBUTE_CODE, PickDistributeF.PICK_DISTRIBUTE
                    )
                }) {
                    // SKU code and name are read before current moves to the first pick task, so
                    // they describe the task just confirmed. Units are read after the move, so
                    // they belong to the new task.
                    PickDistributeF.skuCode = PickDistributeF.current?.detail?.skuCode
                    PickDistributeF.skuName = PickDistributeF.current?.detail?.skuName
                    PickDistributeF.current = PickDistributeF.pickTasks?.getOrNull(0)
                    PickDistributeF.distributeDatas = t.data
                    PickDistributeF.units = PickDistributeF.current?.skuPackingUnits?.filterNotNull()
                    distributeF.clearSns()
                    (distributeF.activity as BaseActivity).closeToAndStart(
                        PickDistributeF.PICK_DISTRIBUTE_CODE,
                        when (collectSn(PickDistributeF.current)) {
                            false -> PickDistributeF.PICK_DISTRBUTE_TASK
                            else -> PickDistributeF.PICK_COLLECT_SN
                        },
                        PickDistributeF.PICK_DISTRIBUTE
                    )
                    PickDistributeF.Companion.bus.notify(PickDistributeF.Companion.EVENT_UPDATE, this, null)
                }
            }
        }
    }

    override fun onFailed(msg: String) {
        distributeF.showMsg(msg)
    }
}
