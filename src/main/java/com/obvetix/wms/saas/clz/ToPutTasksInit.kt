/*
 * Factory returning a new empty ArrayList, exposed as a mutable PickTaskData list.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.pick.PickTaskData

class ToPutTasksInit : () -> MutableList<PickTaskData> {
    override fun invoke(): ArrayList<PickTaskData> = arrayListOf()
}
