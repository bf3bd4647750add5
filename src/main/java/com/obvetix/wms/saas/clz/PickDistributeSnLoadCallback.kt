/*
 * Callback that receives parser rules, parses the scanned code with them and then unrecords or
 * records the result on the fragment, depending on antiScan.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

internal class PickDistributeSnLoadCallback(
    private val fragment: PickDistributeF,
    private val code: String
): (List<ReceiptEntity.DataBean.AttrParserRule>?) -> Unit {

    override fun invoke(rules: List<ReceiptEntity.DataBean.AttrParserRule>?) {
        // Null rules are passed through to parseSns unchanged.
        val parsedCode = fragment.parseSns(code, rules)
        // Only true takes the unrecord path; any other value records, and both paths also get the
        // raw code.
        when (fragment.antiScan) {
            true -> fragment.unRecordSn(parsedCode, code)
            else -> fragment.doReallyRecord(parsedCode, code)
        }
    }
}
