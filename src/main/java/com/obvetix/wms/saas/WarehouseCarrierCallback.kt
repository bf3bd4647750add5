/*
 * Handles a CompanyEntity response: on code "0" it replaces the contents of Dats.warehouseCarrier
 * with data, or clears it when data is null, and passes that shared list itself to func. Other
 * outcomes only show a message.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.CompanyEntity

class WarehouseCarrierCallback(private val f: BaseF?, private val func: (List<Map<String, String>>) -> Unit): Callback<CompanyEntity>() {

    override fun onComplete(t: CompanyEntity?, responseMsg: String) {
        if ( t == null ) f?.showMsg(responseMsg)
        else if ( t.code != "0" ) { f?.showMsg(t.message, responseMsg) }
        else {
            Dats.warehouseCarrier.clear()
            Dats.warehouseCarrier.addAll(t.data ?: emptyList())
            func( Dats.warehouseCarrier )
        }
    }
    override fun onFailed(msg: String) { f?.showMsg(msg) }
}
