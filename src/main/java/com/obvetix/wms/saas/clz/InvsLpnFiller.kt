/*
 * Fills an EditImpl with the lpn of one inventory entry, using the same value for text and hint.
 * When the entry or its lpn is null, null is passed to both.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity

internal class InvsLpnFiller(private val loc: PickInvDataEntity?) : (EditImpl) -> Unit {

    override fun invoke(edit: EditImpl) {
        edit.run {
            setText(loc?.lpn)
            hint = loc?.lpn
        }
    }
}
