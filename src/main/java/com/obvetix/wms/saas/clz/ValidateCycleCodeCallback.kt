/*
 * Handles the reply to a cycle-code check. A null reply, an error reply or one without an id only
 * shows a message, and onFailed shows the failure text. On success it stores the id,
 * attributeCount and blindCount in CycleF's shared fields, then opens the location screen.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.getOr
import com.obvetix.wms.base.entity.MapEntity
import com.obvetix.wms.base.net.Callback

class ValidateCycleCodeCallback(private val cycle: CycleF) : Callback<MapEntity>() {
    override fun onComplete(t: MapEntity?, responseMsg: String) {
        when {
            //无数据
            t == null -> cycle.showMsg(responseMsg)
            //服务器异常
            t.error() -> cycle.showMsg(t._msg(), responseMsg)
            else -> {
                // A missing id falls back to "" and so fails just like an empty one, while missing
                // counts are stored as null.
                val id = t.data?.getOr("id", "")?.toString()
                if (id.isNullOrEmpty()) cycle.showMsg(responseMsg)
                //成功
                else {
                    CycleF.apply {
                        cycleId = id
                        attributeCount = t.data?.getOr("attributeCount", null)?.toString()
                        blindCount = t.data?.getOr("blindCount", null)?.toString()
                    }
                    cycle.startTo(CycleF.CYCLE_LOC)
                }
            }
        }
    }

    override fun onFailed(msg: String) {
        cycle.showMsg(msg)
    }
}
