/*
 * Callback for the regular cycle scan. It turns a scanned code and its collect type into a load or
 * an unload once the parser rules arrive, and its body matches the add-stock variant line for
 * line.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

/**
 * Same flow as CycleFAddStockParseAndLoadOrUnLoadCodeCallback: parse the code with the rules, then unload or load depending on
 * antiScan at call time.
 */
internal class CycleFParseAndLoadOrUnLoadCodeCallback(private val f: CycleF, private val code: String, private val collectType: String) : (List<ReceiptEntity.DataBean.AttrParserRule>?) -> Unit {
    override fun invoke(attrParserRule: List<ReceiptEntity.DataBean.AttrParserRule>?) {

        // The rules may be null and are passed through unchanged.
        val parsed = f.parseSns(code, attrParserRule)

        if (f.antiScan) {
            f.doUnLoad(collectType, code, parsed)
        } else {
            f.doRealLoad(collectType, code, parsed)
        }

    }

}
