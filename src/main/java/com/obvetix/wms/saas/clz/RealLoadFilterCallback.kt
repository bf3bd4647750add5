/*
 * Filters a batch of scanned codes against the serial or TC rule from the control data, then
 * either reports that none passed or hands the survivors to serial checking or TC loading.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.SnControlData
import java.util.TreeSet

class RealLoadFilterCallback(private val collectType: String, private val list: TreeSet<String>, private val cycleF: CycleF) : (SnControlData)-> Unit {
    override fun invoke(snControlData: SnControlData) {
        val filterList = mutableListOf<String>()
        // Any collectType other than SERIAL_NUMBER uses the TC rule.
        val verifyRule: SnControlData.Rule? = if (collectType == "SERIAL_NUMBER") snControlData.snRule else snControlData.tcRule
        // With no rule, every code is kept.
        if (verifyRule == null) filterList.addAll(list)
        else list.forEach {
            // With ignoreVerifyRule set every code passes, and iterating the TreeSet keeps the
            // survivors in sorted order.
            if (verifyRule.checkIt(it) || cycleF.ignoreVerifyRule) {
                filterList.add(it)
            }
        }
        // Failing codes are dropped silently; the message appears only when all fail, so three
        // codes with one passing load just that one.
        if (filterList.isEmpty()) {
            if (collectType == "SERIAL_NUMBER") cycleF.showMsg(Translate.translate(Constant.TrasnKey.RF_SN_VERIFY_FAILED))
            else cycleF.showMsg(Translate.translate(Constant.TrasnKey.RF_TC_VERIFY_FAILED))
        } else if (collectType == "SERIAL_NUMBER") {
            cycleF.checkSn(collectType, filterList, RealLoadFilteredCallback(cycleF))
        } else {
            cycleF.loadAsTc(filterList)
        }
    }
}
