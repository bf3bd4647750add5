/*
 * Callback for the end of a collect step: on success it confirms the receipt data and chains into
 * put-away, otherwise it fetches SKU units to trim the checked entries.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.Dats

class CompleteCollectAction(private val fragment: LpnBatchReceiptF, private val dat: ReceiptF._ReceiptDat?) : (Boolean, List<String>) -> Unit {

    override fun invoke(completeSuccess: Boolean, checked: List<String>) {
        if (completeSuccess) {
            fragment.confirmAt(dat, ContainerPutAwayAction(fragment))
        } else {
            Dats.unitsAt(fragment, ReceiptF.toReceipt?.warehouseSkuId, UnitsTrimAction(fragment, checked))
        }
    }
}
