/*
 * Records the focused edit field as pickF.lastFocus, then notifies the page through
 * onPageHasFocus.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

/*
 *@Description 记录最后获得焦点的输入框
 */
class FocusEditFirst(private val pickF: PickF) : (EditImpl)->Unit{

    override fun invoke(it: EditImpl) {
        pickF.lastFocus = it
        pickF.onPageHasFocus()
    }
}
