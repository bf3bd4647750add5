/*
 * Turns a fetched config map into the per-piece scanning flag passed to func; a missing key gives
 * false.
 */
package com.obvetix.wms.saas.clz

internal class ReceiptFScanByPieceConfigCallback(private val func: (Boolean)->Unit) : (Map<String, String>)->Unit{
    override fun invoke(config: Map<String, String>) {
        // Per-piece scanning only when the config value is exactly "true".
        func(config[ReceiptF.scan_by_piece] == "true")
    }
}
