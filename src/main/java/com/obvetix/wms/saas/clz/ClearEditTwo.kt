/*
 * Same as ClearEditOne: blanks the given edit field's text and hint.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

object ClearEditTwo: (EditImpl) -> Unit {
    override fun invoke(r: EditImpl) {
        r.setText("")
        r.hint = ""
    }
}
