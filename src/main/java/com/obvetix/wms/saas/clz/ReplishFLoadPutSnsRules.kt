/*
 * Handles loaded parser rules for a scanned put serial: the fragment parses the code, then
 * unrecords the result when antiScan is set and records it otherwise.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

class ReplishFLoadPutSnsRules(private val fragment: ReplishF, private val code: String): (List<ReceiptEntity.DataBean.AttrParserRule>?) -> Unit {
    override fun invoke(rules: List<ReceiptEntity.DataBean.AttrParserRule>?) {
        val parsed = fragment.parseSns(code, rules)
        if (fragment.antiScan) {
            fragment.unRecordPutSn(parsed, code)
        } else {
            fragment.doReallyRecordPutSn(parsed, code)
        }
    }
}
