/*
 * Validates a single scanned code against the serial or TC rule before loading it, the one-code
 * counterpart of the batch filter.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.SnControlData
import kotlin.collections.listOf

class RealLoadSnControlCallback(private val collectType: String, private val code: String, private val cycleF: CycleF) : (SnControlData)-> Unit {
    override fun invoke(snControlData: SnControlData) {
        val verifyRule: SnControlData.Rule? = if (collectType == "SERIAL_NUMBER") snControlData.snRule else snControlData.tcRule
        // The length limit applies even when ignoreVerifyRule is set or no rule exists, so an
        // over-long code is always rejected.
        if ((verifyRule != null && !verifyRule.checkIt(code) && !cycleF.ignoreVerifyRule) || code.length > Constant.Config.TEXT_MAX_LENGTH) {
            if (collectType == "SERIAL_NUMBER") cycleF.showMsg(Translate.translate(Constant.TrasnKey.RF_SN_VERIFY_FAILED))
            else cycleF.showMsg(Translate.translate(Constant.TrasnKey.RF_TC_VERIFY_FAILED))
        } else if (collectType == "SERIAL_NUMBER") {
            cycleF.checkSn(collectType, listOf(code), RealLoadSnsCallback(cycleF))
        } else {
            cycleF.loadAsTc(listOf(code))
        }
    }
}
