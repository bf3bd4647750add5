/*
 * Fills the edit field's text and hint with the location's LPN, or null when there is no location.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity

class ShowLpn(private val loc: PickInvDataEntity?): (EditImpl) -> Unit {
    override fun invoke(edit: EditImpl) {
        edit.setText(loc?.lpn)
        edit.hint = loc?.lpn
    }
}
