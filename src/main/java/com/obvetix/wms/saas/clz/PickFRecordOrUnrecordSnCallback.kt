/*
 * Runs once the parser rules for a scanned code arrive, parsing the code into serials and
 * recording or unrecording them on the pick screen.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

/**
 * Handles parser rules loaded for a scanned serial code.
 */
class PickFRecordOrUnrecordSnCallback(
    private val pickF: PickF,
    private val code: String
) : Function1<List<ReceiptEntity.DataBean.AttrParserRule>?, Unit> {
    /**
     * A null rule list is handed to parseSns unchanged.
     */
    override fun invoke(p1: List<ReceiptEntity.DataBean.AttrParserRule>?) {
        // In antiScan mode the parsed serials are removed from the record; otherwise they are
        // recorded.
        pickF.parseSns(code, p1).apply {
            // antiScan is read when the rules arrive, not when the callback was built.
            if (pickF.antiScan) {
                pickF.unRecordSn(this, code)
            } else {
                pickF.doReallyRecord(this, code)
            }
        }
    }
}
