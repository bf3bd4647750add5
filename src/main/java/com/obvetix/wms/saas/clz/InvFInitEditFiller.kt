/*
 * Prepares the quantity edit. In serial transfer mode it is disabled and shows InvF.qty; otherwise
 * it takes numbers and is prefilled with the available stock.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.inv.InvInfoData
import java.math.BigDecimal

class InvFInitEditFiller(private val set: Set<String>) : (EditImpl) -> Unit {
    override fun invoke(edit: EditImpl) {
        val contains = set.contains(InvF.INV_TRANSFER_SNS)
        if (contains) {
            edit.isEnabled = false
            edit.setText(InvF.qty?.display())
        } else {
            // Available stock is onHand minus frozen minus allocated, where a missing frozen or
            // allocated counts as zero: 10 − 2 − 3 shows 5, and a null onHand or current shows "".
            edit.typeNum()
            edit.setValue((InvF.current?.onHandQty?.subtract(
                InvF.current?.frozenQty ?: BigDecimal.ZERO
            )?.subtract(
                InvF.current?.allocatedQty ?: BigDecimal.ZERO
            ))?.display() ?: "")
        }
    }

}
