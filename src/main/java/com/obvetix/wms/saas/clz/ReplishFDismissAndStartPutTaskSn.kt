/*
 * ReplishFStartPutTaskSnOnUi runs this on the UI thread after the delay; the progress closes
 * before navigation to PUT_TASK_SN.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.Progress

/**
 * Final step: dismiss the progress, then open the SN put task.
 */
class ReplishFDismissAndStartPutTaskSn(private val progress: Progress, private val owner:ReplishF): Function0<Unit> {

    override fun invoke() {
        progress.dismiss()
        owner.startTo(ReplishF.PUT_TASK_SN)
    }

}
