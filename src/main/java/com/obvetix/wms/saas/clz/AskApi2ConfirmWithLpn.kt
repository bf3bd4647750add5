/*
 * Fills a request map confirming the current put-away detail at its own target location with the
 * given LPN; a missing current detail stores nulls.
 */
package com.obvetix.wms.saas.clz

class AskApi2ConfirmWithLpn(private val lpn: String) : Function1<MutableMap<String, Any?>, Unit> {
    override fun invoke(map: MutableMap<String, Any?>) {
        map["batchId"] = CartPutAwayF.current?.detail?.batchId
        map["toLocCode"] = CartPutAwayF.current?.detail?.toLocCode
        map["toLpn"] = lpn
        map["qty"] = CartPutAwayF.current?.detail?.totalQty
    }
}
