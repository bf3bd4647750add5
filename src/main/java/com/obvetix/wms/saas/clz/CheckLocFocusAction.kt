/*
 * Moves input focus to the given edit field when invoked.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

object CheckLocFocusAction: Function1<EditImpl, Unit> {
    override fun invoke(it: EditImpl) {
        it.requestFocus()
    }
}
