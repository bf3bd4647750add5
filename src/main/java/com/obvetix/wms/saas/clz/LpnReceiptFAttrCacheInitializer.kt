/*
 * Factory object producing an empty map from string keys to ReceiptF._ReceiptDat.
 */
package com.obvetix.wms.saas.clz

/**
 * Returns a fresh empty mutable map on each call, so instances are never shared.
 */
object LpnReceiptFAttrCacheInitializer : () -> MutableMap<String, ReceiptF._ReceiptDat> {
    override fun invoke(): MutableMap<String, ReceiptF._ReceiptDat> {
        // mutableMapOf keeps insertion order.
        return mutableMapOf();
    }
}
