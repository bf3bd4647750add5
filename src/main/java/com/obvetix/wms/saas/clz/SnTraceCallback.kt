package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SnControlData

/**
 * Sorts the serial-number control of a SKU (Dats.snControlCache) into three outcomes: collected
 * whole, not whole, or unknown when no control data came back.
 */
abstract class SnTraceCallback : (SnControlData?) -> Unit {
    abstract fun onSucceed()
    abstract fun onFailed()
    abstract fun onUnknown(msg: String)

    override fun invoke(data: SnControlData?) {
        // Without control data, neither onSucceed nor onFailed runs, and onUnknown gets an empty
        // message.
        if (data == null) onUnknown("") else ReplishFSnWhole(::onSucceed, ::onFailed)(data)
    }
}
