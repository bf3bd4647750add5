/*
 * Once the SKU's units arrive, fetches serial-control data for the current receipt line's
 * warehouse SKU. It then passes the units and the editor on to ReceiptLoadSnsSnControlCallback.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.entity.SkuUnitData

class ReceiptLoadSnsUnitsCallback(
    private val receiptF: ReceiptF,
    private val editImpl: EditImpl
) : (List<SkuUnitData>) -> Unit {
    override fun invoke(units: List<SkuUnitData>) {
        Dats.snControlCache(
            receiptF,
            ReceiptF.toReceipt?.warehouseSkuId,
            ReceiptLoadSnsSnControlCallback(editImpl, receiptF, units)
        )
    }
}
