/*
 * Resets an EditImpl by emptying both its text and its hint, for use as an (EditImpl) -> Unit
 * function value.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

internal object Inventory2SelectClearEditFirst : (EditImpl) -> Unit {

    override fun invoke(edit: EditImpl) {
        edit.run {
            setText("")
            hint = ""
        }
    }
}
