/*
 * Resolves the shelf-life status code of data into a display name from a fetched value list,
 * writes it into the shared map and passes the map to func.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.DataBaseDataValue
import com.obvetix.wms.saas.entity.inv.InvInfoData

/**
 * Summary-view shelf-life lookup that writes the name of the first entry whose code matches
 * data.shelfLifeSts under "shelfLifeSts".
 */
class InvFLoadAsSumShelfLifeStsFiller(private val data: InvInfoData, private val map:MutableMap<String, String>, private val func: (MutableMap<String, String>) -> Unit):
    (List<DataBaseDataValue>) -> Unit {
    override fun invoke(shelfLifeSts: List<DataBaseDataValue>) {
        // The list is scanned in order, so with duplicate codes the earliest entry's name wins,
        // and a null data.shelfLifeSts matches a null code.
        shelfLifeSts.forEach {
            // A null name becomes an empty string. When no entry matches, func is skipped and the
            // map is left unchanged.
            if (data.shelfLifeSts == it.code) {
                map["shelfLifeSts"] = it.name?:""
                func(map)
                return
            }
        }
    }
}
