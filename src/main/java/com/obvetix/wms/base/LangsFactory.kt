/*
 * Singleton function that builds a new, empty mutable language list on every call.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.entity.LangEntityData

object LangsFactory :()-> MutableList<LangEntityData> {
    override fun invoke(): MutableList<LangEntityData> = mutableListOf()
}
