package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl

/**
 * Attaches the conversion listener to the quantity field.
 */
class ReplishFInit6(private val widget: IWidget, private val owner: ReplishF): Function1<EditImpl, Unit> {
    override fun invoke(edit: EditImpl) {
        edit.setOnTextChangedListener(ReplishFInit61(edit, widget, owner))
    }

}
