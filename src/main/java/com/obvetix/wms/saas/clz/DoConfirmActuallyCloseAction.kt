/*
 * Finishes a confirmation by storing the returned distribution data and the current task's SKU
 * details and units in PickDistributeF's shared state. It then closes back to the distribute
 * screen.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.saas.entity.pick.PickDistributeEntity

class DoConfirmActuallyCloseAction(
    private val entity: PickDistributeEntity,
    private val distributeF: PickDistributeF
) : () -> Unit {
    override fun invoke() {
        PickDistributeF.skuCode = PickDistributeF.current?.detail?.skuCode
        PickDistributeF.skuName = PickDistributeF.current?.detail?.skuName
        PickDistributeF.distributeDatas = entity.data
        // Null unit entries are dropped, and a missing list stays null.
        PickDistributeF.units = PickDistributeF.current?.skuPackingUnits?.filterNotNull()
        (distributeF.activity as BaseActivity).closeToAndStart(
            PickDistributeF.PICK_DISTRIBUTE_CODE, PickDistributeF.PICK_DISTRIBUTE
        )
    }
}
