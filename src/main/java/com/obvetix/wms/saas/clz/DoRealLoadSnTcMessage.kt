/*
 * Shows a translated repeated-code message, using the serial-number text when sn is true and the
 * tracking-code text otherwise.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant

class DoRealLoadSnTcMessage(private val fragment: CartPutAwayF) : (Boolean, Boolean) -> Unit {
    override fun invoke(sn: Boolean, tc: Boolean) {
        fragment.showMsg(Translate.translate(if (sn) Constant.TrasnKey.RF_SN_REPEATED else Constant.TrasnKey.RF_TC_REPEATED))
    }
}
