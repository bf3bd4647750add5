/*
 * Callback routing the flow to the pick task page: on that page it redraws the current task,
 * otherwise it opens the task page.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

class Auto2NextTask(private val pageId: String, private val replish: ReplishF): () -> Unit {
    override fun invoke() {
        if (pageId == ReplishF.PICK_TASK) {
            // Throws if ReplishF.current is still null.
            replish.updateTaskUi(ReplishF.current!!)
        } else {
            if (pageId == ReplishF.PICK_COLLECT_SN) {
                (replish.activity as BaseActivity).closeThisAndStart(replish, ReplishF.PICK_TASK)
            } else {
                replish.startTo(ReplishF.PICK_TASK)
            }
        }
    }
}
