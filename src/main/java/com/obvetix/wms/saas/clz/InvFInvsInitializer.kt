/*
 * Each call returns a new, empty, mutable list of inventory records.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.inv.InvInfoData

object InvFInvsInitializer : () -> List<InvInfoData> {
    override fun invoke(): ArrayList<InvInfoData> {
        return ArrayList()
    }

}
