/*
 * Shows the same translated RF_CANT_FIND_ITEM_BY_CODE_AT_CYCLE message; QuertAsSnPickAction hands
 * it to query after a pick.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant

class QuertAsSnNotFoundMsgAfterPick(private val f: CycleF) : Function0<Unit> {
    override fun invoke() {
        f.showMsg(
            Translate.translate(Constant.TrasnKey.RF_CANT_FIND_ITEM_BY_CODE_AT_CYCLE),
        )
    }

}
