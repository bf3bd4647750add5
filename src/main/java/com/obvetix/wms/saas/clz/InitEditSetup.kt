/*
 * Edit initializer that attaches an InitQtyTextChanged listener. After that, each text change
 * recomputes the quantity shown in displayWidget from the unit list and the current unit in PickF.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class InitEditSetup(
    private val displayWidget: IWidget,
    private val units: List<SkuUnitData>,
    private val pickF: PickF

) : (EditImpl) -> Unit {

    override fun invoke(edit: EditImpl) {

        edit.setOnTextChangedListener(InitQtyTextChanged(edit, displayWidget, units, pickF))
    }
}
