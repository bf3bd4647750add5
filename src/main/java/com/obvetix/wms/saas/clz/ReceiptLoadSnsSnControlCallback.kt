/*
 * Takes a serial number typed or scanned into the edit field, clears the field, and rejects an
 * empty value with a message. A non-empty value is parsed against the receipt's regex list and
 * passed to ReceiptF.recordSn with the raw text, the SKU units and the serial-control data.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.SnControlData

class ReceiptLoadSnsSnControlCallback(
    private val editImpl: EditImpl,
    private val receiptF: ReceiptF,
    private val units: List<SkuUnitData>
) : (SnControlData) -> Unit {
    override fun invoke(snControlData: SnControlData) {
        val sn = editImpl.valueAsString()
        // The field is cleared before the empty check, so it is emptied even when the message is
        // shown.
        editImpl.setText("")
        if (sn.isNullOrEmpty()) {
            receiptF.showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_BE_NULL))
            return
        }

        receiptF.recordSn(
            receiptF.parseAttr(
                sn,
                ReceiptF.receiptEntity?.data?.regexList
            ), sn, units, snControlData
        )
    }
}
