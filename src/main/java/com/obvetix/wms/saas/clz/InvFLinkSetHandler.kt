/*
 * In serial transfer mode it tries to confirm the transfer. Otherwise it focuses quantity on the
 * transfer page and the serial edit elsewhere.
 */
package com.obvetix.wms.saas.clz

class InvFLinkSetHandler(private val invF: InvF)  : (Set<String>) -> Unit{
    override fun invoke(set: Set<String>) {
        if (set.contains(InvF.INV_TRANSFER_SNS)) {
            invF.tryConfirmTransfer()
        } else {
            if (invF.thisPage()?.id == InvF.INV_TRANSFER) {
                invF.requestFocus("edit_qty")
            } else {
                invF.requestFocus("edit_sn")
            }
        }
    }
}
