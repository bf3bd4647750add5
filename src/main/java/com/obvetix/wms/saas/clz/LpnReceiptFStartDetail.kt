/*
 * Opens the per-piece detail screen for serial-managed goods, otherwise the plain detail screen.
 */
package com.obvetix.wms.saas.clz

class LpnReceiptFStartDetail(private val fragment: LpnReceiptF) : (Boolean) -> Unit {
    override fun invoke(manageBySn: Boolean) {
        fragment.startTo(if (manageBySn) "receipt_detail_piece" else "receipt_detail");
    }

}
