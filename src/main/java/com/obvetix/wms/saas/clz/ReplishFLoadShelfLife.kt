/*
 * Turns the attribute's shelf-life status code into its display name from a loaded list, stores it
 * under shelfLifeSts and passes the map on to func.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.DataBaseDataValue
import com.obvetix.wms.saas.entity.pick.AttributeDataBean

class ReplishFLoadShelfLife(private val attribute: AttributeDataBean?, private val dat: MutableMap<String, String>, private val func: (Map<String, String>) -> Unit): (List<DataBaseDataValue>) -> Unit {
    override fun invoke(shelfLifeSts: List<DataBaseDataValue>) {
        for (shel in shelfLifeSts) {
            // A null attribute matches only an entry whose code is null.
            if (attribute?.shelfLifeSts == shel.code) {
                dat["shelfLifeSts"] = shel.name ?: ""
                func(dat)
                break
            }
        }

    }
}
