/*
 * Applies a scanned serial to f, turning it into attributes first and then adding or removing it
 * according to f's scan mode.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

/**
 * Callback that receives the parser rules (possibly null), parses sn into attributes and then
 * either unloads or loads it.
 */
class InvFParseAndLoadOrUnLoadSnCallback(private val f: InvF, private val sn: String) :
    (List<ReceiptEntity.DataBean.AttrParserRule>?) -> Unit {
    override fun invoke(rules: List<ReceiptEntity.DataBean.AttrParserRule>?) {
        // Parsing happens before the direction is chosen, so both branches get the same attr, and
        // a null rules list goes to parseSns as is.
        val attr: BaseFragmentV1.Attr? = f.parseSns(sn, rules)
        // f.antiScan picks the direction: when it is true the serial is removed with doUnLoadSns,
        // otherwise it is loaded with doRealLoadSns.
        if (f.antiScan)
            f.doUnLoadSns(sn, attr)
        else
            f.doRealLoadSns(sn, attr)
    }

}
