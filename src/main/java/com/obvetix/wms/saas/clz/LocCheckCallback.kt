/*
 * Receives the result of a location lookup. On success it stores the returned data in the
 * fragment's locInfo, then resumes through withLoc with the original location, ignoreError flag
 * and function.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.entity.LocInfo

/**
 * Handles the location check; on failure the confirm_loc field is cleared and the error shown.
 */
internal class LocCheckCallback(private val distributeF: PickDistributeF,
                            private val loc: String,
                            private val ignoreError: Boolean,
                            private val func: (String, String?) -> Unit) : Callback<LocInfo>() {

    override fun onComplete(t: LocInfo?, responseMsg: String) {
        // A null result is handled like a failure, showing responseMsg.
        if (t == null) {
            distributeF.idAt("confirm_loc")?.setValue("")
            distributeF.showMsg(responseMsg)
            return
        }

        // Only code "0" counts as success. Any other code, including null, takes the error branch.
        if (t.code == "0") {
            distributeF.locInfo = t.data
            distributeF.withLoc(loc, ignoreError, func)
        } else {
            distributeF.idAt("confirm_loc")?.setValue("")
            // The server's own message is preferred, and responseMsg is used only when that
            // message is null or empty.
            distributeF.showMsg(if (t.message.isNullOrEmpty()) responseMsg else t.message)
        }

    }

    override fun onFailed(msg: String) {
        distributeF.idAt("confirm_loc")?.setValue("")
        distributeF.showMsg(msg)
    }
}
