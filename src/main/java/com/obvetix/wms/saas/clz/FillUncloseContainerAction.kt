/*
 * Runs the fragment's fillUncloseContainer; ContainerSelectedAction passes it as the re-query
 * callback.
 */
package com.obvetix.wms.saas.clz

class FillUncloseContainerAction(private val fragment: MixReceiptF) : () -> Unit {
    override fun invoke() {
        fragment.fillUncloseContainer()
    }
}
