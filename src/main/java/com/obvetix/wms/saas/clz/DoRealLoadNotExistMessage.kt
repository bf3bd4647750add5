/*
 * Shows a translated not-exist message: the serial-number text when sn is true, otherwise the
 * tracking-code text; tc is unused.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant

class DoRealLoadNotExistMessage(private val fragment: CartPutAwayF) : (Boolean, Boolean) -> Unit {
    override fun invoke(sn: Boolean, tc: Boolean) {
        fragment.showMsg(Translate.translate(if (sn) Constant.TrasnKey.RF_SERIAL_NUMBER_NOT_EXIST else Constant.TrasnKey.RF_TRACKING_CODE_NOT_EXIST))
    }
}
