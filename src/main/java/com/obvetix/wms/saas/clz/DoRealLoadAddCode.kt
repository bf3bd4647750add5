/*
 * Adds one code to the fragment's scanned collection, then calls updateAfterRecord.
 */
package com.obvetix.wms.saas.clz

class DoRealLoadAddCode(private val fragment: CartPutAwayF, private val code: String) :
    Function0<Unit> {
    override fun invoke() {
        fragment.scanded.add(code)
        fragment.updateAfterRecord()
    }
}
