/*
 * Passes true to func only when the by-piece config value is exactly "true"; a missing key gives
 * false.
 */
package com.obvetix.wms.saas.clz

class CheckPieceConfigCallback(private val func: (Boolean) -> Unit) : (MutableMap<String, String>) -> Unit {
    override fun invoke(config: MutableMap<String, String>) {
        func(config[MixReceiptF.MIX_RECEIPT_BY_PIECE] == "true")
    }
}
