/*
 * Uses the same pattern for the LPN: the row captured at construction is copied into every edit
 * passed in.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity

/**
 * Fills the edit with the row's LPN as text and hint; a null row or LPN passes null.
 */
class PickFFillLpnTextAndHintLambda(private val loc: PickInvDataEntity?) : Function1<EditImpl, Unit> {
    override fun invoke(p1: EditImpl) {
        p1?.setText(loc?.lpn)
        p1?.setHint(loc?.lpn)
    }
}
