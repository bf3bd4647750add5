/*
 * Attaches a text-changed listener to the given edit, so each change recomputes the converted
 * quantity shown in displayWidget using the supplied units and f.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class PickFUpdateUiBindLambda(
    private val displayWidget: IWidget,
    private val units: List<SkuUnitData>,
    private val f: PickF
):(EditImpl)->Unit{

    override fun invoke(p1: EditImpl) {
        p1.setOnTextChangedListener(PickFUpdateUiTextChangedLambda(p1, displayWidget, units, f))

    }
}
