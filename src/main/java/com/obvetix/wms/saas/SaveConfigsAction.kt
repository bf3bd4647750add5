/*
 * Persists the shared config through Dats.saveConfigs; ConfigCallback runs this on the IO
 * scheduler.
 */
package com.obvetix.wms.saas

object SaveConfigsAction : () -> Unit {
    override fun invoke() {
        Dats.saveConfigs()
    }
}
