/*
 * Resolves the owner name for data from a list of company maps, writes it into the shared map and
 * passes the map to func.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.inv.InvInfoData

/**
 * Finds the company-cache entry whose "id" equals data.warehouseCompanyId and stores its
 * "warehouseCompany-company-name" value as "owner".
 */
class InvFLoadAsSumOwnerFiller(private val data: InvInfoData, private val map:MutableMap<String, String>, private val func: (MutableMap<String, String>) -> Unit):
    (List<Map<String, String>>) -> Unit {
    override fun invoke(companyCache: List<Map<String, String>>) {
        // Entries are plain string maps, so an entry without an "id" key matches only when
        // data.warehouseCompanyId is null.
        companyCache.forEach {
            // Only the first matching entry is used. If no entry matches, func is not called. A
            // missing name key is stored as an empty string.
            if (it["id"] == data.warehouseCompanyId) {
                map["owner"] = it["warehouseCompany-company-name"] ?: ""
                func(map)
                return
            }
        }
    }
}
