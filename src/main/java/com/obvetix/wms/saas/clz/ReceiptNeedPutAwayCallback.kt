/*
 * Turns a settings map into a put-away flag and forwards both. The flag is true only when the
 * entry keyed by ReceiptF.quick_putaway_artif is exactly "true".
 */
package com.obvetix.wms.saas.clz

class ReceiptNeedPutAwayCallback(private val func: (Map<String, String>, Boolean) -> Unit) :
    (Map<String, String>) -> Unit {
    override fun invoke(it: Map<String, String>) {
        func(it, "true" == it[ReceiptF.quick_putaway_artif])
    }
}
