/*
 * Handles an SnControlEntity response by caching one SnControlData under warehouseSkuId, using the
 * empty-string key when the id is null, and passing it to func. The first non-null item in data is
 * used, while a null, empty or all-null list yields Dats.NOTHING. A null body or a failure only
 * shows a message, and the code field is never checked.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.SnControlData
import com.obvetix.wms.saas.entity.SnControlEntity

class SnControlCallback(private val f: BaseF?, private val func: (SnControlData) -> Unit, private val warehouseSkuId: String?): Callback<SnControlEntity>() {
    override fun onComplete(t: SnControlEntity?, responseMsg: String) {
        if ( t == null ) f?.showMsg(responseMsg)
        else t.data?.takeIf { it.isNotEmpty() }?.run {
            var find = false
            for ( item in this ) {
                if ( item != null ) {
                    find = true
                    // func runs while the cache's monitor is still held, unlike the Dats.NOTHING
                    // paths, which call it after releasing the lock.
                    synchronized( Dats.snControlCache ) {
                        Dats.snControlCache.put(warehouseSkuId ?: "", item)
                        func( item )
                    }
                    break
                }
            }
            if ( !find ) {
                synchronized( Dats.snControlCache ) {
                    Dats.snControlCache.put(warehouseSkuId ?: "", Dats.NOTHING)
                }
                func( Dats.NOTHING )
            }
        } ?: run {
            synchronized( Dats.snControlCache ) {
                Dats.snControlCache.put(warehouseSkuId ?: "", Dats.NOTHING)
            }
            func( Dats.NOTHING )
        }
    }
    override fun onFailed(msg: String) { f?.showMsg(msg) }
}
