/*
 * Function value applied to the LPN edit so it starts out holding the located inventory's LPN.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity

/**
 * Fills the LPN edit with the located inventory's LPN as both text and hint; a null loc leaves
 * both null.
 */
internal class PickDistributeFFillLpnTextAndHintLambda(val loc: PickInvDataEntity?) : (EditImpl) -> Unit {
    override fun invoke(it: EditImpl) {
        it.setText(loc?.lpn)
        it.hint = loc?.lpn
    }
}
