/*
 * Checks a scanned LPN: an empty one shows the translated required-LPN message unless ignoreError
 * is set, then refocuses confirm_lpn; otherwise func gets the location and the LPN.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant

class ReplishFWithLoc(private val ignoreError: Boolean, private val fragment: ReplishF, private val func: (String, String) -> Unit, private val loc: String): (String?) -> Unit {
    override fun invoke(lpn: String?) {
        if (lpn.isNullOrEmpty()) {
            if (!ignoreError) {
                fragment.showMsg(Translate.translate(Constant.TrasnKey.RF_LPN_CANT_BE_NULL))
            }
            fragment.requestFocus("confirm_lpn")
        } else {
            func(loc, lpn)
        }
    }
}
