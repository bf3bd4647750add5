/*
 * Runs once a short pick has succeeded and the next task has been queried, moving the shared
 * PickDistributeF state to the first pending task and reopening the matching screen. Collect-SN
 * tasks go to PICK_COLLECT_SN and all others go to PICK_DISTRBUTE_TASK. A non-zero quantity also
 * keeps the finished task's SKU, units and distribution data and passes PICK_DISTRIBUTE to
 * closeToAndStart.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.saas.entity.pick.PickDistributeEntity
import com.obvetix.wms.saas.entity.pick.collectSn
import java.math.BigDecimal

class ShortPickAfterNext(private val qty:BigDecimal,private val picker:PickDistributeF,private val entity:PickDistributeEntity): () -> Unit{
    override fun invoke() {
        if(qty.compareTo(BigDecimal.ZERO) == 0){
            PickDistributeF.current = PickDistributeF.pickTasks?.getOrNull(0)
            picker.clearSns()
            val target  =if(PickDistributeF.current.collectSn()) PickDistributeF.PICK_COLLECT_SN else PickDistributeF.PICK_DISTRBUTE_TASK
            (picker.activity as BaseActivity).closeToAndStart(PickDistributeF.PICK_DISTRIBUTE_CODE,target)
        }else{
            // These reads must come before current is replaced below, because they describe the
            // task that was just short-picked.
            PickDistributeF.skuCode=PickDistributeF.current?.detail?.skuCode
            PickDistributeF.skuName=PickDistributeF.current?.detail?.skuName
            PickDistributeF.distributeDatas=entity.data
            PickDistributeF.units=PickDistributeF.current?.skuPackingUnits?.filterNotNull()
            PickDistributeF.current  = PickDistributeF.pickTasks?.getOrNull(0)
            picker.clearSns()
            val target  =if(PickDistributeF.current.collectSn()) PickDistributeF.PICK_COLLECT_SN else PickDistributeF.PICK_DISTRBUTE_TASK
            (picker.activity as BaseActivity).closeToAndStart(PickDistributeF.PICK_DISTRIBUTE_CODE,target,PickDistributeF.PICK_DISTRIBUTE)
        }
    }
}
