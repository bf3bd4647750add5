package com.obvetix.wms.saas

import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.DataBaseDataValue
import com.obvetix.wms.saas.entity.DataBaseEntity

class ShelfLifeStsCallback(private val f: BaseF?, private val func: ( List<DataBaseDataValue> ) -> Unit ): Callback<DataBaseEntity>() {
    override fun onComplete(t: DataBaseEntity?, responseMsg: String) {
        // Only values from the first data entry are used; they replace the shared list's
        // contents, so repeated successes do not accumulate entries.
        if ( t == null ) f?.showMsg(responseMsg)
        else if ( t.code != "0" ) f?.showMsg(t.message, responseMsg)
        else t.data?.getOrNull(0)?.let { dataBean ->
            dataBean.values?.filterNotNull()?.takeIf { it.isNotEmpty() }?.apply {
                Dats.shelfLifeSts.clear()
                Dats.shelfLifeSts.addAll(this)
                func( this )
            }
        } ?: f?.showMsg(responseMsg)
    }
    override fun onFailed(msg: String) { f?.showMsg(msg) }
}
