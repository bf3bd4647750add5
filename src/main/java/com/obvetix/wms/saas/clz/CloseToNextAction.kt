/*
 * Makes the first pick task current, then calls closeToAndStart with PICK_CODE. It opens
 * PICK_COLLECT_SN when that task collects serial numbers and PICK_TASK otherwise.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.saas.entity.pick.collectSn

/*
 *@Description 取第一个拣货任务, 并按是否采集序列号打开对应页面
 */
class CloseToNextAction(private val pickF: PickF) : ()->Unit{

    override fun invoke() {
        PickF.current = PickF.pickTasks?.getOrNull(0)

        (pickF.activity as BaseActivity).closeToAndStart(PickF.PICK_CODE,
            if(PickF.current.collectSn())PickF.PICK_COLLECT_SN
            else PickF.PICK_TASK
        )
    }
}
