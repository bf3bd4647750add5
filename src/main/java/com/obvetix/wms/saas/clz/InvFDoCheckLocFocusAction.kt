package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

class InvFDoCheckLocFocusAction(private val invF: InvF) : (EditImpl) -> Unit {

    override fun invoke(edit: EditImpl) {
        // Record the edit as last focus before moving focus onto it.
        invF.lastFocus = edit
        edit.requestFocus()
    }
}
