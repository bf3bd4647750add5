/*
 * Fills the request params for confirming a put with the task detail's id as recordId, which is
 * null when detail is null.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.pick.PickTaskData

class ConfirmPutParams(private val task: PickTaskData, private val replish: ReplishF): (MutableMap<String, Any?>) -> Unit {
    override fun invoke(params: MutableMap<String, Any?>) {
        params["recordId"] = task.detail?.id
        // With no recorded serials, inputValue stays out of the map, and each entry contributes
        // its "key" value.
        if(replish.recordedSns != null && !replish.recordedSns!!.isEmpty()) {
            params["inputValue"] = replish.recordedSns?.map { it["key"] }
        }
    }
}
