/*
 * Receives a list of serial-number details and, for each one, stores it in the fragment's cache
 * under its serial number and then passes the same detail to the fragment's sn2Map.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SnDetail

class CartPutAwayFCacheLoadedCodesCallback(private val fragment: CartPutAwayF) : Function1<List<SnDetail>, Unit> {
    override fun invoke(list: List<SnDetail>) {
        list.map {
            // A null serial number is keyed as "", so several such entries overwrite one another
            // in the cache.
            fragment.cache.put(it.serialNumber.orEmpty(), it)
            fragment.sn2Map(it)
        }
    }
}
