/*
 * Factory for the receipt screen's barcode cache, returning a new sorted map on each call.
 */
package com.obvetix.wms.saas.clz

import java.util.TreeMap

internal object ReceiptFBarcodeCacheFactory : () -> TreeMap<String, List<String>>{
    /**
     * Barcode keys are compared ignoring case, so differently cased scans share an entry.
     */
    override fun invoke() =  TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER)
}
