/*
 * Chooses the next input after the location step, based on whether the companion's current task
 * needs serials.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.pick.collectSn

internal class PickDistributeFocusSnOrCheckSkuAction (private val fragment: PickDistributeF): () -> Unit {
    override fun invoke() {
        // 若需要采集serial时，移动焦点到serial采集文本框，否则校验SKU后移动到pickQty文本框
        when (collectSn(PickDistributeF.current)) {
            // collectSn is evaluated at call time, so a task changed after construction still
            // decides the branch.
            true -> fragment.requestFocus("edit_sn")
            else -> fragment.checkSku(true, false) {
                fragment.requestFocus("pickQty") //移动到pickQty文本框
            }
        }
    }
}
