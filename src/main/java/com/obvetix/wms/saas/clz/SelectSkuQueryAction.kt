/*
 * Runs a SKU query that prefers the barcode; a null or empty barcode falls back to sku, or to an
 * empty string.
 */
package com.obvetix.wms.saas.clz

class SelectSkuQueryAction(private val cycleF: CycleF, private val barcode: String?, private val sku: String?) : ()-> Unit {
    override fun invoke() {
        cycleF.query(if (barcode.isNullOrEmpty()) sku ?: "" else barcode, SelectSkuQueryNotFoundAction(cycleF))
    }
}
