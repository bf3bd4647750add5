package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

class PutStepPopAction(private val replish: ReplishF) : (Set<String>) -> Unit
{
    override fun invoke(set: Set<String>)
    {
        (replish.activity as BaseActivity).popTo(
            when
            {
                // Checks run in priority order, so a set holding both PICK_CODE and PICK_TASK pops
                // to PICK_TASK.
                set.contains(ReplishF.PICK_TASK) ->
                {
                    ReplishF.PICK_TASK
                }
                set.contains(ReplishF.PICK_COLLECT_SN) ->
                {
                    ReplishF.PICK_COLLECT_SN
                }
                set.contains(ReplishF.PICK_CODE) ->
                {
                    ReplishF.PICK_CODE
                }
                else ->
                {
                    ReplishF.PUT_CODE
                }
            })
    }
}
