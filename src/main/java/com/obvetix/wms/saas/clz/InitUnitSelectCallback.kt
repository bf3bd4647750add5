/*
 * Maps a selected unit name back to its SkuUnitData and stores it on the left view tag; an unknown
 * name stores null.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.SkuUnitData

class InitUnitSelectCallback(private val spinnerImpl: SpinnerImpl, private val map: MutableMap<String, SkuUnitData>) : (String)-> Unit  {
    override fun invoke(key: String) {
        spinnerImpl.leftV.tag = map[key]
    }
}
