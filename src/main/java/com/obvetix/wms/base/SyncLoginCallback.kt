/*
 * Flattens a list-of-maps response into Translate.loginTransDat and then calls after; a null
 * entity, an error entity or a failure goes to onError instead.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.entity.ListMapEntity
import com.obvetix.wms.base.net.Callback

class SyncLoginCallback(
    val onError: (String) -> Unit,
    val after: () -> Unit
) : Callback<ListMapEntity>() {
    override fun onComplete(t: ListMapEntity?, responseMsg: String) {
        if (t == null) {
            onError(responseMsg)
        } else if (t.error()) {
            val msg = t._msg()
            onError(if (msg.isNullOrEmpty()) responseMsg else msg)
        } else {
            // A new map is assigned rather than the old one cleared. A key repeated across maps
            // keeps the value from the later map, and null or empty values are skipped, so _v!!
            // always has a value.
            Translate.loginTransDat = mutableMapOf()
            t.data?.forEach { mp ->
                mp.forEach {
                    val _k = it.key.toString()
                    val _v = it.value?.toString()
                    if (_v.isNullOrEmpty().not()) {
                        Translate.loginTransDat?.put(_k, _v!!)
                    }
                }
            }
            after()
        }
    }

    override fun onFailed(msg: String) {
        onError(msg)
    }
}
