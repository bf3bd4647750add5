/*
 * Callback routing the flow to the serial-number collection page: on that page it refreshes the
 * quantity and task UI, otherwise it opens the page.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

class Auto2NextSn(private val pageId: String, private val replish: ReplishF): () -> Unit {
    override fun invoke() {
        if (pageId == ReplishF.PICK_COLLECT_SN) {
            replish.updateSnQty("qty")
            // ReplishF.current must be set before this runs, or the !! throws.
            replish.updateTaskUi(ReplishF.current!!)
        } else {
            if (pageId == ReplishF.PICK_TASK) {
                (replish.activity as BaseActivity).closeThisAndStart(replish, ReplishF.PICK_COLLECT_SN)
            } else {
                replish.startTo(ReplishF.PICK_COLLECT_SN)
            }
        }
    }
}
