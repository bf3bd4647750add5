/*
 * Handles a SkuUnit response: on code "0" it copies the non-null units into a new list, caches
 * that list weakly under warehouseSkuId and passes it to func. Otherwise it shows the server
 * message, or responseMsg when that message is null or empty.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.SkuUnit
import com.obvetix.wms.saas.entity.SkuUnitData
import java.lang.ref.WeakReference

class UnitsAtCallback(private val f: BaseF?, private val func: ( List<SkuUnitData> ) -> Unit, private val warehouseSkuId: String
): Callback<SkuUnit>() {

    override fun onComplete(t: SkuUnit?, responseMsg: String) {

        if ( t == null ) {
            f?.showMsg(responseMsg)
            return
        }

        if ( t.code == "0" ) {

            //转换回调中的空值
            val l = ArrayList<SkuUnitData>().apply {
                t.data?.forEach {
                    if ( it != null ) add(it)
                }
            }

            //加入缓存
            synchronized( Dats.unitsCache ) { Dats.unitsCache.put(warehouseSkuId, WeakReference(l)) }

            // func receives the strongly held list, but the cache keeps only a WeakReference, so
            // the entry can be cleared once no caller holds the list.
            func( l )
        } else {
            //代表请求成功，但服务器提示错误消息
            f?.showMsg( t.message?.takeIf { it.isNotEmpty() } ?: responseMsg )
        }
    }
    override fun onFailed(msg: String) { f?.showMsg(msg) }
}
