/*
 * Edit callback that empties the given field's text.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

object PickFUpdateUiClearLambda:(EditImpl)->Unit{

    override fun invoke(p1: EditImpl) {
        p1.setText("")
    }
}
