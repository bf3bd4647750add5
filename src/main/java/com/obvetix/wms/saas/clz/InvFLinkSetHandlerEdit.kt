/*
 * Works like InvFLinkSetHandler, except that outside the transfer page it focuses the serial edit
 * through editAt.
 */
package com.obvetix.wms.saas.clz

class InvFLinkSetHandlerEdit(private val invF: InvF) :  (Set<String>) -> Unit {
    override fun invoke(set: Set<String>) {
        if (set.contains(InvF.INV_TRANSFER_SNS)) {
            invF.tryConfirmTransfer()
        } else {
            if (invF.thisPage()?.id == InvF.INV_TRANSFER) {
                invF.requestFocus("edit_qty")
            } else {
                // Records lastFocus before focusing, so later focus handling targets the serial
                // edit.
                invF.editAt("edit_sn") { edit ->
                    invF.lastFocus = edit
                    edit.requestFocus()
                }
            }
        }
    }
}
