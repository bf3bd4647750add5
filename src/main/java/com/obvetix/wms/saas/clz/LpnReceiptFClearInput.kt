/*
 * Empties an edit widget and puts focus back on it for re-entry.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

object LpnReceiptFClearInput : (EditImpl) -> Unit {
    override fun invoke(input: EditImpl) {
        input.setText("");
        input.requestFocus();
    }

}
