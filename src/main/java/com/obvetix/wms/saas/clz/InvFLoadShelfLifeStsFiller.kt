/*
 * Resolves data.shelfLifeSts to a display name by scanning a list of code and name values, writes
 * it under "shelfLifeSts" in the shared map and then calls func with that map.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.DataBaseDataValue
import com.obvetix.wms.saas.entity.inv.InvInfoData

/**
 * Callback over the shelf-life status list that writes the name of the first entry whose code
 * equals data.shelfLifeSts.
 */
class InvFLoadShelfLifeStsFiller(private val data: InvInfoData, private val map:MutableMap<String, String>, private val func: (MutableMap<String, String>) -> Unit):
    (List<DataBaseDataValue>) -> Unit {
    override fun invoke(shelfLifeSts: List<DataBaseDataValue>) {
        shelfLifeSts.forEach {
            // The first match wins and func runs at most once. With no match, or an empty list,
            // func is not called at all.
            if (data.shelfLifeSts == it.code) {
                // A null name is stored as "", so readers of the map see a non-null value.
                map["shelfLifeSts"] = it.name?:""
                func(map)
                return
            }
        }
    }
}
