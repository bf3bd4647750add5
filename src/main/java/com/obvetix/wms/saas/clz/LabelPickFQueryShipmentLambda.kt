/*
 * Routes after a shipment query by its if_quick_pick flag. Quick picks make the first task current
 * and either open quick serial collection or confirm at once. Other picks open the collect-SN or
 * task screen, chosen by the first task.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.pick.collectSn

class LabelPickFQueryShipmentLambda(
    private val owner: LabelPickF
) : (Map<String, String>) -> Unit {
    override fun invoke(it: Map<String, String>) {
        if (it["if_quick_pick"] == "true") {
            PickF.current = PickF.pickTasks?.getOrNull(0)
            if (collectSn(PickF.current)) {
                owner.startTo(LabelPickF.QUICK_COLLECT_SNS)
            } else {
                owner.doConfirmActually {
                    owner.clear()
                    owner.showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                }
            }
        } else {
            owner.startTo(if (collectSn(PickF.pickTasks?.getOrNull(0))) PickF.PICK_COLLECT_SN else PickF.PICK_TASK)
        }
    }
}
