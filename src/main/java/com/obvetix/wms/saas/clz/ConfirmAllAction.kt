/*
 * Callable wrapper that runs confirmAll on the given fragment when invoked.
 */
package com.obvetix.wms.saas.clz

class ConfirmAllAction(private val fragment: MixReceiptF) : () -> Unit {
    override fun invoke() {
        fragment.confirmAll()
    }
}
