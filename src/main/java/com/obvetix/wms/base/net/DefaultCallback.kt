/*
 * Shared callback that keeps every response as a plain String and logs failures and responses, but
 * only in debug builds.
 */
package com.obvetix.wms.base.net

import com.obvetix.wms.base.BuildConfig
import com.libra.Log

object DefaultCallback : Callback<Any>() {
    override fun onFailed(msg: String) {
        if (BuildConfig.DEBUG) {
            Log.e("TAG", msg)
        }
    }

    override fun parse(reponse: String): String {
        return reponse
    }

    override fun onComplete(t: Any?, responseMsg: String) {
        if (BuildConfig.DEBUG) {
            Log.e("TAG", responseMsg)
        }
    }

}
