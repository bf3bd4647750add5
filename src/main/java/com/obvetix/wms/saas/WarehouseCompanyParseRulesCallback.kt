/*
 * Handles an SnParseEntity response by caching the non-null parser rules under warehouseCompanyId,
 * using the empty-string key when the id is null, and passing them to func. The code field is
 * never checked, and a null body or a failure only shows a message.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.SnParseEntity
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

class WarehouseCompanyParseRulesCallback(private val f: BaseF?, private val func: ( List<ReceiptEntity.DataBean.AttrParserRule> ) -> Unit, private val warehouseCompanyId:String?): Callback<SnParseEntity>() {
    override fun onComplete(t: SnParseEntity?, responseMsg: String) {

        if ( t == null ) f?.showMsg(responseMsg)
        else t.data?.filterNotNull().let { newData ->

            //转换为空值,加入缓存
            synchronized(Dats.warehouseCompanyParseRulsCache) {
                Dats.warehouseCompanyParseRulsCache.put( warehouseCompanyId ?: "", newData ?: emptyList<ReceiptEntity.DataBean.AttrParserRule>() )
            }

            // When data was null, newData is also null, so both the cache and func receive an
            // empty list.
            if ( newData.isNullOrEmpty() ) func( emptyList() )
            else func( newData )
        }
    }
    override fun onFailed(msg: String) { f?.showMsg(msg) }
}
