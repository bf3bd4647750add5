/*
 * Edit initializer that attaches ReplishFPickQtyConversionListener. It passes the edit field
 * itself and the widget that shows the converted amount.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl

/**
 * Attaches the conversion listener to the quantity field.
 */
class ReplishFPickQtyConversionBinder(private val widget: IWidget, private val owner: ReplishF): Function1<EditImpl, Unit> {
    override fun invoke(edit: EditImpl) {
        edit.setOnTextChangedListener(ReplishFPickQtyConversionListener(edit, widget, owner))
    }

}
