/*
 * Auto-selects the given row in the container list, then stores the first selected index in
 * MixReceiptF.selected, or -1 when nothing is selected.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.ListImpl

class SelectFirstContainer(private val vList : ListImpl) :(Int) -> Unit{
    override fun invoke(it: Int) {
        vList.autoSelect(it, true)
        val _selected: List<Int>? = vList.selected()
        if (_selected.isNullOrEmpty()) MixReceiptF.selected = -1 else MixReceiptF.selected = _selected[0]
    }

}
