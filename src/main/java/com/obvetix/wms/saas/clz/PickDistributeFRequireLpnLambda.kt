/*
 * Guards a confirm step so that func only ever runs with a present LPN, together with the location
 * code given at construction.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant

internal class PickDistributeFRequireLpnLambda(
    val ignoreError: Boolean,
    val f: PickDistributeF,
    val func: (String, String) -> Unit,
    val loc: String
) : (String?) -> Unit {
    override fun invoke(lpn: String?) {
        // A null or empty LPN never reaches func; focus returns to the LPN field either way, with
        // the message shown only when errors aren't ignored.
        if (lpn.isNullOrEmpty()) {
            if (ignoreError.not()) {
                f.showMsg(Translate.translate(Constant.TrasnKey.RF_LPN_CANT_BE_NULL))
            }

            f.requestFocus("confirm_lpn")
        } else {
            // Arguments are passed as loc, then lpn.
            func(loc, lpn)
        }
    }
}
