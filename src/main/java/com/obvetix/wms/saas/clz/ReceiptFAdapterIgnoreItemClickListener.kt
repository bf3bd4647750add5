/*
 * Shared no-op listener for receipt adapter item clicks.
 */
package com.obvetix.wms.saas.clz

/**
 * Item clicks are accepted and ignored; the position is never used.
 */
internal object ReceiptFAdapterIgnoreItemClickListener : (Int)->Unit{
    override fun invoke(pos: Int) {
    }
}
