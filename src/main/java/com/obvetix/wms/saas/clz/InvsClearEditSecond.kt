/*
 * Clears an EditImpl's text and hint together, leaving the field blank with no hint, for use as an
 * (EditImpl) -> Unit.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

internal object InvsClearEditSecond : (EditImpl) -> Unit {

    override fun invoke(edit: EditImpl) {
        edit.run {
            setText("")
            hint = ""
        }
    }
}
