package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

/**
 * Refreshes the put serial-number page: it redraws in place when already shown, otherwise it
 * replaces the current page with it.
 */
class PutSnReloadAction(private val replish: ReplishF) : () -> Unit
{
    override fun invoke()
    {
        when
        {
            replish.thisPage()?.id == ReplishF.PUT_TASK_SN ->
            {
                // Collected SNs are cleared before the count is redrawn, so the shown quantity
                // starts from the emptied list.
                replish.clearSns()
                replish.updatePutSnQty("qty")
                replish.updateTaskUi(
                        replish._toPutTasks[replish.index])
            }
            else ->
            {
                (replish.activity as BaseActivity).closeThisAndStart(replish, ReplishF.PUT_TASK_SN)
            }
        }
    }
}
