/*
 * Returns focus to an edit field without touching its current text.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

object ReceiptFFocusRejectInput: (EditImpl) -> Unit {
    override fun invoke(it: EditImpl) {
        it.requestFocus()
    }
}
