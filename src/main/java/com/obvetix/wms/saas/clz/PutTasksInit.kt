/*
 * Factory returning a new empty mutable list of PickTaskData.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.pick.PickTaskData

class PutTasksInit : () -> MutableList<PickTaskData> {
    override fun invoke(): MutableList<PickTaskData> = mutableListOf()
}
