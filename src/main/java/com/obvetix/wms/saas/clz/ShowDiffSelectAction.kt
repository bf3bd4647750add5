/*
 * Forwards each selected position to ListImpl.autoSelect, always passing false as the flag.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.ListImpl

class ShowDiffSelectAction(private val list: ListImpl) : Function1<Int, Unit> {
    override fun invoke(it: Int) {
        list.autoSelect(it, false)
    }

}
