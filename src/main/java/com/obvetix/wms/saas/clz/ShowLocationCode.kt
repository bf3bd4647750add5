/*
 * Puts the location code into the edit field as both text and hint, or null for both without a
 * location.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity

class ShowLocationCode(private val loc: PickInvDataEntity?): (EditImpl) -> Unit {
    override fun invoke(edit: EditImpl) {
        edit.setText(loc?.locationCode)
        edit.hint = loc?.locationCode
    }
}
