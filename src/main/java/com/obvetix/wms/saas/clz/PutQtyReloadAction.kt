package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

/**
 * Same reload pattern as the SN action, but for the put task page; it redraws the quantity without
 * clearing any recorded SNs.
 */
class PutQtyReloadAction(private val replish: ReplishF) : () -> Unit
{
    override fun invoke()
    {
        when
        {
            replish.thisPage()?.id == ReplishF.PUT_TASK ->
            {
                replish.updateSnQty("qty")
                replish.updateTaskUi(
                        replish._toPutTasks[replish.index])
            }
            else ->
            {
                (replish.activity as BaseActivity).closeThisAndStart(replish, ReplishF.PUT_TASK)
            }
        }
    }
}
