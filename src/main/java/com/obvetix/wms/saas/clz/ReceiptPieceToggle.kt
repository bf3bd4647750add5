/*
 * Opens the piece-count receipt page when the toggle is on, and the plain receipt detail page when
 * it is off.
 */
package com.obvetix.wms.saas.clz

/**
 *
 * 收货件数 切换监听
 */
class ReceiptPieceToggle(private val f: ReceiptF) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        f.startTo(if (p1) {
            "receipt_detail_piece"
        } else {
            "receipt_detail"
        })
    }
}
