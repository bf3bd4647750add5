/*
 * Callback for a company list. It looks up the detail's warehouse company by id, writes its name
 * under "owner" into the mutable map dat, and passes that same map on to func.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.pick.PickTaskDetail

/**
 * Fills in the owner company name from the cache, then hands the data on.
 */
class ReplishFLoadOwnerCompany(private val detail: PickTaskDetail, private val dat: MutableMap<String, String>,
                    private val func: (Map<String, String>) -> Unit): Function1<List<Map<String, String>>, Unit> {
    override fun invoke(companyCache: List<Map<String, String>>) {
        // dat is changed in place, so the caller's map also holds the owner entry.
        for (c in companyCache) {
            // Only the company whose id matches the detail's company is used.
            if (c["id"] != detail.warehouseCompanyId)
                continue
            // A missing name is stored as empty. Only the first match is used; with no match, func
            // is never called.
            dat["owner"] = c["warehouseCompany-company-name"] ?: ""
            func(dat)
            break
        }
    }

}
