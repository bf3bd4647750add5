/*
 * Fills the shared Translate.transDat map from a MapEntity response and then runs func; func runs
 * only on success, and errors are shown through the optional BaseF.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.entity.MapEntity
import com.obvetix.wms.base.net.Callback

class LoadBaseFCallback(
    private val f: BaseF?,
    private val func: () -> Unit
) : Callback<MapEntity>() {
    override fun onComplete(t: MapEntity?, responseMsg: String) {
        if (t == null) {
            f?.showMsg(responseMsg)
        } else if (t.error()) {
            f?.showMsg(t._msg(),responseMsg)
        } else {
            // Clearing and refilling under the map's lock keeps other code that locks it from
            // seeing a half-filled map. Keys are turned into strings and empty or null values are
            // dropped, so {"a": 1, "b": ""} leaves only "a" → "1".
            synchronized(Translate.transDat) {
                Translate.transDat.clear()
                t.data?.forEach {
                    val _k = it.key.toString()
                    val _v = it.value?.toString()
                    if(!_v.isNullOrEmpty()){
                        Translate.transDat[_k] = _v
                    }
                }
            }
            func()
        }
    }

    override fun onFailed(msg: String) {
        f?.showMsg(msg)
    }
}
