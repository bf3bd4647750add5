/*
 * Edit callback that only calls typeNum on the given field.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

object PickFUpdateUiEditLambda:(EditImpl)->Unit{

    override fun invoke(p1: EditImpl) {
        p1.typeNum()
    }

}
