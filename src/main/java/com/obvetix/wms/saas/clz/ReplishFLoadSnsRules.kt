/*
 * Handles loaded parser rules for a scanned serial: the fragment parses the code, then unrecordSn
 * runs when antiScan is set, otherwise doReallyRecord.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

class ReplishFLoadSnsRules(private val fragment: ReplishF, private val code: String): (List<ReceiptEntity.DataBean.AttrParserRule>?) -> Unit {
    override fun invoke(rules: List<ReceiptEntity.DataBean.AttrParserRule>?) {
        val parsed = fragment.parseSns(code, rules)
        if (fragment.antiScan) {
            fragment.unRecordSn(parsed, code)
        } else {
            fragment.doReallyRecord(parsed, code)
        }
    }
}
