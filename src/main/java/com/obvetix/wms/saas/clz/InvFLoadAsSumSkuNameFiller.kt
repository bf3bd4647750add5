/*
 * Unlike the other summary fillers, this one has no match condition, so func runs on every call
 * and any earlier skuName is overwritten.
 */
package com.obvetix.wms.saas.clz

/**
 * Summary-view callback that stores the SKU name under "skuName" in the shared map and passes the
 * map on to func.
 */
class InvFLoadAsSumSkuNameFiller(private val map:MutableMap<String, String>, private val func: (MutableMap<String, String>) -> Unit): (String)->Unit {
    override fun invoke(skuName: String) {
        map["skuName"] = skuName
        func(map)
    }
}
