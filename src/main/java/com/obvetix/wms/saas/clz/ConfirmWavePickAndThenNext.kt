/*
 * Receives the next pick list after a confirmed pick, stores its first entry as the shared
 * ReplishF.current, and reports success.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.pick.PickTaskData

class ConfirmWavePickAndThenNext(
    private val f: ReplishF,
    private val then: (Boolean) -> Unit
) : (List<PickTaskData>) -> Unit {
    override fun invoke(list: List<PickTaskData>) {
        ReplishF.current = list.getOrNull(0)
        f.showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
        // then receives true when the list was empty and no task remains, and false otherwise.
        if (ReplishF.current == null) {
            then.invoke(true)
        } else {
            then.invoke(false)
        }
    }
}
