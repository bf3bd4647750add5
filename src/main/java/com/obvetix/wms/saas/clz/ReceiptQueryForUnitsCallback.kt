/*
 * Matches the scanned packing to one of the SKU's units, ignoring case. On a match it stores the
 * unit's code and opens the receipt detail; otherwise it shows a not-found message.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.equals
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

class ReceiptQueryForUnitsCallback(
    private val unit: String,
    private val receiptF: ReceiptF,
    private val detail: ReceiptEntity.DataBean.ReceiptDetailsBean
) : (List<SkuUnitData>) -> Unit {
    override fun invoke(units: List<SkuUnitData>) {
        var find = false
        for (u in units) {
            if (u.unitCode.equals(unit, true)) {
                // The unit list's spelling is stored, not the scanned one, so a scanned "cs" is
                // saved as "CS" when the list holds "CS".
                ReceiptF.defaultUnitCode = u.unitCode
                find = true
                receiptF.receiptAtDetail(detail)
                break
            }
        }
        if (!find) {
            receiptF.showMsg(Translate.translate(Constant.TrasnKey.RF_ITEM_NOT_FIND_BY_UNIT))
        }
    }
}
