/*
 * Stores the first entry of the next-pick list as the shared ReplishF.current and shows a success
 * message.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.pick.PickTaskData

class ConfirmWavePickNext(private val f: ReplishF) : (List<PickTaskData>) -> Unit {
    override fun invoke(list: List<PickTaskData>) {
        ReplishF.current = list.getOrNull(0)
        f.showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
        // An empty list pops back to PICK_CODE; otherwise auto2Next runs with the new task's
        // warehouseSkuId, or "" if it is absent.
        if (ReplishF.current == null) {
            (f.activity as BaseActivity).popTo(ReplishF.PICK_CODE)
        } else {
            val sku = ReplishF.current?.detail?.warehouseSkuId ?: ""

            f.auto2Next(sku)
        }
    }
}
