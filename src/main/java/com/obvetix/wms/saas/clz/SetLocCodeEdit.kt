/*
 * Fills an edit field's text and hint with the location code; a null entity passes null to both
 * setters.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity

/*
 *@Description 用库位编码填充输入框的内容和提示
 */
class SetLocCodeEdit(private val loc: PickInvDataEntity?) :(EditImpl)->Unit{

    override fun invoke(edit: EditImpl) {
        edit.setText(loc?.locationCode)
        edit.setHint(loc?.locationCode)
    }
}
