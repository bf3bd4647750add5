/*
 * Focus callback that stores the edit as ReplishF.lastFocus, then tells the page it has focus.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

class FocusEdit(private val replish: ReplishF): (EditImpl) -> Unit {
    override fun invoke(edit: EditImpl) {
        this@FocusEdit.replish.lastFocus = edit
        this@FocusEdit.replish.onPageHasFocus()
    }
}
