/*
 * Merges a remote config map into the shared Dats.config and hands the merged map to func. When
 * the remote data disagrees with a stored value, it also schedules SaveConfigsAction on the IO
 * scheduler.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.entity.MapEntity
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.base.util.Util

class ConfigCallback(val f: BaseF?, val func: (Map<String, String>) -> Unit) : Callback<MapEntity>() {

    override fun onComplete(t: MapEntity?, responseMsg: String) {
        if (t == null) f?.showMsg(responseMsg)
        else {
            if (t.error()) f?.showMsg(t._msg(), responseMsg)
            else {
                // Remote values only fill missing keys; any differing value triggers a save
                var hasNew = false
                t.data?.forEach {
                    val k = it.key
                    val v = it.value
                    val p = Dats.config.get(k)
                    if (p == null) {
                        Dats.config.put(k, v.toString())
                    } else {
                        // For example, stored timeout=30 with remote timeout=60 keeps 30 but sets
                        // hasNew. A key that only exists remotely is filled in without triggering
                        // a save by itself.
                        if (v != p) hasNew = true
                    }
                }
                func(Dats.config)
                if (hasNew) Util.Schedulers.runOnIO(SaveConfigsAction)
            }
        }
    }

    override fun onFailed(msg: String) {
        f?.showMsg(msg)
    }
}
