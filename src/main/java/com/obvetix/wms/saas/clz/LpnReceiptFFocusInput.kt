/*
 * Moves input focus to the given edit widget and leaves its text unchanged.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

object LpnReceiptFFocusInput : (EditImpl) -> Unit {
    override fun invoke(input: EditImpl) {
        input.requestFocus();
    }

}
