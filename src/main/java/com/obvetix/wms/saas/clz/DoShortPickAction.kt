/*
 * Completes a short pick: stores the returned data and units, then navigates based on the picked
 * quantity.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.saas.entity.pick.PickDistributeEntity
import java.math.BigDecimal

class DoShortPickAction(
    private val entity: PickDistributeEntity,
    private val qty: BigDecimal,
    private val distributeF: PickDistributeF
) : () -> Unit {
    override fun invoke() {
        PickDistributeF.units = PickDistributeF.current?.skuPackingUnits?.filterNotNull()
        PickDistributeF.distributeDatas = entity.data
        // compareTo ignores scale, so 0.00 counts as zero here where equals would not. A zero
        // quantity pops back to the distribute screen. Any other quantity records the SKU and
        // opens that screen in place of the current one.
        when (qty.compareTo(BigDecimal.ZERO)) {
            0 -> (distributeF.activity as BaseActivity).popTo(PickDistributeF.PICK_DISTRIBUTE_CODE)
            else -> {
                PickDistributeF.skuCode = PickDistributeF.current?.detail?.skuCode
                PickDistributeF.skuName = PickDistributeF.current?.detail?.skuName
                distributeF.closeCurrentAndStartTo(PickDistributeF.PICK_DISTRIBUTE)
            }
        }
    }
}
