/*
 * Empties both the text and the hint of the given edit field.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

/*
 *@Description 清空输入框的内容和提示
 */
class ClearEditFirst : (EditImpl)-> Unit{

    override fun invoke(edit: EditImpl) {
        edit.setText("")
        edit.setHint("")
    }
}
