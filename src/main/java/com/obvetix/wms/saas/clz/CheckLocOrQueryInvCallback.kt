/*
 * Handles a location lookup response for ReplishF. On success it stores the data in locInfo and
 * resumes withLoc with the captured loc, ignoreError and func. A null body, a code other than "0"
 * or a transport failure instead clears confirm_loc and shows a message.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.LocInfo

class CheckLocOrQueryInvCallback(
    private val f: ReplishF,
    private val loc: String,
    private val ignoreError: Boolean,
    private val func: (String, String?) -> Unit,
) : Callback<LocInfo>() {
    override fun onComplete(t: LocInfo?, responseMsg: String) {
        if (t == null) {
            f.idAt("confirm_loc")?.setValue("")
            f.showMsg(responseMsg)
            return
        }
        if (t.code != "0") {
            f.idAt("confirm_loc")?.setValue("")
            // A null or empty server message falls back to responseMsg.
            f.showMsg(t.message?.takeUnless { it.isEmpty() } ?: responseMsg)
            return
        }
        f.locInfo = t.data
        f.withLoc(loc, ignoreError, func)
    }

    override fun onFailed(msg: String) {
        f.idAt("confirm_loc")?.setValue("")
        f.showMsg(msg)
    }
}
