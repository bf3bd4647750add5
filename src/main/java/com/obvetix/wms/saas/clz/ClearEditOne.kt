/*
 * Edit-field callback that empties both the text and the hint.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

object ClearEditOne: (EditImpl) -> Unit {
    override fun invoke(edit: EditImpl) {
        edit.setText("")
        edit.hint = ""
    }
}
