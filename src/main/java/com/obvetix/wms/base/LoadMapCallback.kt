/*
 * Loads translations like LoadBaseFCallback but reports through a BaseActivity and runs func after
 * every outcome, including errors and transport failures.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.entity.MapEntity
import com.obvetix.wms.base.net.Callback

/**
 * 加载翻译数据的回调
 */
class LoadMapCallback(
    private val activity: BaseActivity?,
    private val func: () -> Unit
) : Callback<MapEntity>() {
    override fun onComplete(t: MapEntity?, responseMsg: String) {
        if (t == null) {
            activity?.showMsg(responseMsg)
        } else if (t.error()) {
            val msg = t._msg()
            // A null or empty entity message falls back to the raw response text.
            activity?.showMsg(if (msg.isNullOrEmpty()) responseMsg else msg)
        } else {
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
        }
        // Sits outside the branches so that func also runs after the null and error cases.
        func()
    }

    override fun onFailed(msg: String) {
        activity?.showMsg(msg)
        func()
    }
}
