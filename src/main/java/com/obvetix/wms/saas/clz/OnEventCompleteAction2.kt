/*
 * Pops the host BaseActivity back to CycleF.CYCLE_CODE; casting fails for other activity types.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

class OnEventCompleteAction2(private val f: CycleF) : Function0<Unit> {
    override fun invoke() {
        (f.activity as BaseActivity).popTo(CycleF.CYCLE_CODE)
    }
}
