/*
 * Clears an edit field's text and puts focus back on it, ready for a new entry.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

object ReceiptFClearRejectInput: (EditImpl) -> Unit {
    override fun invoke(it: EditImpl) {
        it.setText("")
        it.requestFocus()
    }
}
