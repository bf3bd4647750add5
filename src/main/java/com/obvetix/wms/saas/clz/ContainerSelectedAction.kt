/*
 * Handles picking an unclosed container: when need is true it records the container id and the
 * item's code as the LPN and opens putaway, then always re-queries the unclosed containers.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.receipt.UnClosedContainerEntity

class ContainerSelectedAction(
    private val need: Boolean,
    private val item: UnClosedContainerEntity.Data,
    private val fragment: MixReceiptF
) : (String) -> Unit {
    override fun invoke(container: String) {
        if (need) {
            MixReceiptF.containerId = container
            MixReceiptF._lpn = item.code
            fragment.startTo("receipt_putaway")
        }
        fragment.askApi2QueryUnClosedContainers(true, FillUncloseContainerAction(fragment))
    }
}
