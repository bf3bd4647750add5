/*
 * Fills an edit field with a pick inventory entry's location code, setting it as both text and
 * hint.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity

internal class PickDistributeOnEventAction (private val loc: PickInvDataEntity?): (EditImpl) -> Unit {
    override fun invoke(edit: EditImpl) {
        // When loc is null, the safe calls pass null to both setters.
        edit.setText(loc?.locationCode)
        edit.setHint(loc?.locationCode)
    }
}
