/*
 * Hides the container found as "aggregation_spilte_container", returning quietly when the lookup
 * gives null.
 */
package com.obvetix.wms.saas.clz

class HideSpilteContainer(private val receipt:ReceiptF):()->Unit{
    override fun invoke() {
        val container = receipt.nvhAt("aggregation_spilte_container")?:return
        container.gone()
    }
}
