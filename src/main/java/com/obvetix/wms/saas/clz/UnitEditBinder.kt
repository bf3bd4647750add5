/*
 * Attaches a UnitTextWatcher to the given edit, so each text change rewrites the output widget
 * using these units and the picker.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class UnitEditBinder(private val output:IWidget,private val units:List<SkuUnitData>,private val picker:PickDistributeF):(EditImpl)->Unit{
    override fun invoke(edit: EditImpl) {
        edit.setOnTextChangedListener(UnitTextWatcher(edit,output,units,picker))
    }
}
