/*
 * Holds only the fragment and, on each call, asks it to focus the field keyed pickQty.
 */
package com.obvetix.wms.saas.clz

internal class PickDistributeFocusPickQtyAction (private val fragment: PickDistributeF): () -> Unit {
    override fun invoke() {
        // Unlike PickDistributeFocusSnOrCheckSkuAction, this moves to pickQty without checking the SKU or serial capture.
        fragment.requestFocus("pickQty") //移动到pickQty文本框
    }
}
