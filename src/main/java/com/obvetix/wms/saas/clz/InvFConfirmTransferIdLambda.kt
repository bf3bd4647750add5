/*
 * Handles a transfer confirmation: once owner.ids answers, it confirms at once when
 * INV_TRANSFER_SNS is present, and otherwise checks quantity first.
 */
package com.obvetix.wms.saas.clz

class InvFConfirmTransferIdLambda(
    private val owner: InvF,
    private val loc: String,
    private val lpn: String
) : (String?) -> Unit {
    override fun invoke(p1: String?) {
        owner.ids {
             if (it.contains(InvF.INV_TRANSFER_SNS)) {
                 // A missing current record gives an empty id.
                 val id = InvF.current?.id ?: ""
                 owner.doActuallyConfirmTransfer(id, loc, lpn, InvF.qty)
             } else {
                 owner.checkQty(InvFConfirmTransferCheckedQtyLambda(owner, loc, lpn))
             }
        }
    }
}
