/*
 * Finds the first company whose id equals info.warehouseCompanyId, stores its name as "owner" in
 * the map and passes the map to func. With no match, func is never called.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.inv.InvInfoData

class InvFLoadOwnerFiller(private val info: InvInfoData,private val map: MutableMap<String, String>, private val func: (MutableMap<String, String>) -> Unit) : (List<Map<String, String>>) -> Unit {
    override fun invoke(companyCache: List<Map<String, String>>) {
        for (c in companyCache) {
            if (c["id"] == info.warehouseCompanyId) {
                map["owner"] = c["warehouseCompany-company-name"] ?: ""
                func(map)
                break
            }
        }
    }
    
}
