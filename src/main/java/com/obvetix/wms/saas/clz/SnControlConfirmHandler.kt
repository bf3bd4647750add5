/*
 * Given SN control data, it blocks confirmation with a translated message when tcIO() or
 * snControl() is true. Otherwise it passes "SERIAL_NUMBER" and qty to CycleF.doRealConfirm.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.SnControlData
import java.math.BigDecimal

class SnControlConfirmHandler(
    private val cycle: CycleF,
    private val qty: BigDecimal
) : Function1<SnControlData, Unit> {

    override fun invoke(t: SnControlData) {
        if (t.tcIO() || t.snControl()) cycle.showMsg(Translate.translate(Constant.TrasnKey.RF_NUM_CANT_OUT_OF))
        else cycle.doRealConfirm("SERIAL_NUMBER", qty)
    }
}
