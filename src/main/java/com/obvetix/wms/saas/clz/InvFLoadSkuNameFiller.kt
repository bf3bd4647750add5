/*
 * Writes a SKU name into a shared map and forwards the map to func.
 */
package com.obvetix.wms.saas.clz

/**
 * Callback that stores the looked-up SKU name into the shared map under "skuName", then hands the
 * same map on to func.
 */
class InvFLoadSkuNameFiller(private val map:MutableMap<String, String>, private val func: (MutableMap<String, String>) -> Unit):
    (String) -> Unit {
    override fun invoke(skuName: String) {
        // Each call overwrites the previous value under this key.
        map["skuName"] = skuName
        func(map)
    }
}
