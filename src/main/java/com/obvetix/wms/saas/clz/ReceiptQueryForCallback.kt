/*
 * Handles the receipt line found for a scanned code and chooses the default unit before opening
 * that line's detail. An empty packing or EA opens the detail at once. Any other packing first
 * loads the SKU's units, then leaves matching and opening to ReceiptQueryForUnitsCallback.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.equals
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

class ReceiptQueryForCallback(
    private val parsed: BaseFragmentV1.Attr,
    private val receiptF: ReceiptF
) : (ReceiptEntity.DataBean.ReceiptDetailsBean?, String?) -> Unit {
    override fun invoke(
        detail: ReceiptEntity.DataBean.ReceiptDetailsBean?,
        unitCode: String?
    ) {
        // The reset comes first, so a null detail leaves defaultUnitCode null instead of a value
        // from an earlier scan.
        ReceiptF.defaultUnitCode = null
        if (detail == null) {
            return
        }

        val unit = parsed.packing
        if (unit.isNullOrEmpty() || unit.equals("EA", true)) {
            // An empty packing takes the unit code supplied with the query result. An EA packing
            // is stored exactly as it was scanned.
            if (unit.isNullOrEmpty()) {
                ReceiptF.defaultUnitCode = unitCode
            } else {
                ReceiptF.defaultUnitCode = unit
            }
            receiptF.receiptAtDetail(detail)
        } else {
            Dats.unitsAt(
                receiptF,
                detail.warehouseSkuId,
                ReceiptQueryForUnitsCallback(
                    unit, receiptF, detail
                )
            )
        }
    }
}
