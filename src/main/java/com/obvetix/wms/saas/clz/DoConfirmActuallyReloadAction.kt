/*
 * Finishes a confirmation by storing the returned data and moving to the first remaining pick
 * task. It then reopens the distribute screens, using the serial-number collection screen in place
 * of the task screen when that task requires it.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.saas.entity.pick.PickDistributeEntity
import com.obvetix.wms.saas.entity.pick.collectSn

class DoConfirmActuallyReloadAction(
    private val entity: PickDistributeEntity,
    private val distributeF: PickDistributeF
) : () -> Unit {
    override fun invoke() {
        PickDistributeF.distributeDatas = entity.data
        // Units, SKU code and name are read from the task just confirmed, because current is
        // replaced only afterwards.
        PickDistributeF.units = PickDistributeF.current?.skuPackingUnits?.filterNotNull()
        PickDistributeF.skuCode = PickDistributeF.current?.detail?.skuCode
        PickDistributeF.skuName = PickDistributeF.current?.detail?.skuName
        PickDistributeF.current = PickDistributeF.pickTasks?.getOrNull(0)
        distributeF.clearSns()
        (distributeF.activity as BaseActivity).closeToAndStart(
            PickDistributeF.PICK_DISTRIBUTE_CODE,
            when (collectSn(PickDistributeF.current)) {
                false -> PickDistributeF.PICK_DISTRBUTE_TASK
                else -> PickDistributeF.PICK_COLLECT_SN
            },
            PickDistributeF.PICK_DISTRIBUTE
        )
    }
}
