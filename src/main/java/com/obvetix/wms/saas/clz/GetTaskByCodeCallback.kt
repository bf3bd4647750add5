/*
 * Handles the reply to a task-by-code request. On code "0" it makes the first non-null task the
 * shared ReplishF.current and opens the LPN page. Any other code shows the server message. A null
 * entity shows the raw response message, and a failed call shows its failure message.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.pick.PickTaskEntity

class GetTaskByCodeCallback(private val replish: ReplishF): Callback<PickTaskEntity>() {
    override fun onComplete(t: PickTaskEntity?, responseMsg: String) {
        t?.let { ett ->
            if(ett.code == "0") {
                // take the first non-null task as the current one
                for (tmp in ett.data ?: emptyList()) {
                    if (tmp != null) {
                        ReplishF.current = tmp
                        break
                    }
                }
                // When no task is current after the scan, a translated empty-task message is shown
                // and the LPN page is not opened.
                if(ReplishF.current == null) {
                    this@GetTaskByCodeCallback.replish.showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_TASK_EMPTY))
                    return
                } else {
                    this@GetTaskByCodeCallback.replish.startTo(ReplishF.PICK_LPN)
                }
            } else {
                this@GetTaskByCodeCallback.replish.showMsg(ett.message, responseMsg)
            }
        }.orElse { this@GetTaskByCodeCallback.replish.showMsg(responseMsg)

        }
    }

    /**
     * The failure message is shown as it is.
     */
    override fun onFailed(msg: String) {
        this@GetTaskByCodeCallback.replish.showMsg(msg)
    }
}

/** Runs func when the receiver is null, i.e. when the `?.let` before it did not run. */
private inline fun Any?.orElse(func: () -> Unit) {
    if (this == null) func()
}
