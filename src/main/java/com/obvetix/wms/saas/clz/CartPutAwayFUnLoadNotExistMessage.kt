/*
 * Passed to checkCollectSnOrTrackingCode by the unload path when no code matched. Only the sn flag
 * decides the wording, and the scan state is left unchanged.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant

class CartPutAwayFUnLoadNotExistMessage(private val fragment: CartPutAwayF) : Function2<Boolean, Boolean, Unit> {
    override fun invoke(sn: Boolean, tc: Boolean) {
        // Reports a code that was not found, worded by whether the SKU collects serial numbers or
        // tracking codes.
        fragment.showMsg(Translate.translate(if (sn) Constant.TrasnKey.RF_SERIAL_NUMBER_NOT_EXIST else Constant.TrasnKey.RF_TRACKING_CODE_NOT_EXIST))
    }
}
