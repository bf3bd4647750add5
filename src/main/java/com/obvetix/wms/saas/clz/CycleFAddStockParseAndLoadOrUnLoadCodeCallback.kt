/*
 * Callback for the cycle add-stock flow. It turns a scanned code and its collect type into a load
 * or an unload once the code's parser rules are available.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

/**
 * Receives the parser rules for a scanned code, which may be null. It parses the code and either
 * removes or records it, depending on the fragment's antiScan flag.
 */
internal class CycleFAddStockParseAndLoadOrUnLoadCodeCallback(private val f: CycleF, private val code: String, private val collectType: String) : (List<ReceiptEntity.DataBean.AttrParserRule>?) -> Unit {
    override fun invoke(attrParserRule: List<ReceiptEntity.DataBean.AttrParserRule>?) {

        // The rules may be null and are passed to parseSns unchanged.
        val parsed = f.parseSns(code, attrParserRule)
        // antiScan is read when the rules arrive, not when the code was scanned.
        if (f.antiScan) {
            f.doUnLoad(collectType, code, parsed)
        } else {
            f.doRealLoad(collectType, code, parsed)
        }
    }

}
