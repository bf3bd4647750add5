/*
 * Called by owner.delay after 200 ms. It hands dismissal and PUT_TASK_SN navigation to runOnUi
 * instead of doing them directly.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.Progress

/**
 * Moves dismissal and navigation onto the UI thread.
 */
class ReplishFStartPutTaskSnOnUi(private val owner:ReplishF, private val progress: Progress): Function0<Unit> {

    override fun invoke() {
        owner.runOnUi(ReplishFDismissAndStartPutTaskSn(progress, owner))
    }
}
