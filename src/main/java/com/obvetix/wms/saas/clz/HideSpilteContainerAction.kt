/*
 * Hides receiptF's aggregation_spilte_container view, and does nothing when the lookup returns
 * null.
 */
package com.obvetix.wms.saas.clz

class HideSpilteContainerAction(private val receiptF: ReceiptF) : ()->Unit {

    override fun invoke() {
        receiptF.nvhAt("aggregation_spilte_container")?.gone()
    }


}
