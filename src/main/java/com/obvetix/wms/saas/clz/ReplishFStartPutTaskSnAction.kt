/*
 * Starts the SN put task after picking. When complete is true, the activity must be a
 * BaseActivity, or the cast throws.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

/**
 * Complete: closes back to the pick code screen and opens the SN put task.
 */
class ReplishFStartPutTaskSnAction(private val complete:  Boolean, private val owner: ReplishF) : Function0<Unit> {

    override fun invoke() {
        if (complete) {
            (owner.activity as BaseActivity).closeToAndStart(ReplishF.PICK_CODE, ReplishF.PUT_TASK_SN)
        } else {
            // Otherwise advances to the next SKU, then navigates 200 ms later behind a progress.
            val p = owner.showProgress()
            // auto2Next runs before the delay starts, so the progress spans both advancing and the
            // later navigation.
            owner.auto2Next(ReplishF.current?.detail?.warehouseSkuId ?: "")
            owner.delay(200, ReplishFStartPutTaskSnOnUi(owner, p))
        }
    }
}
