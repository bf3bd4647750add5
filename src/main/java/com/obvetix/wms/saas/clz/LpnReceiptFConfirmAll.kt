/*
 * Wraps the fragment's confirmAll as a no-argument callback so it can run later.
 */
package com.obvetix.wms.saas.clz

class LpnReceiptFConfirmAll(private val fragment: LpnReceiptF) : () -> Unit {
    override fun invoke() {
        fragment.confirmAll();
    }

}
