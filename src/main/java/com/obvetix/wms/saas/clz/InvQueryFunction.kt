/*
 * Wraps PickDistributeF's two-argument inventory query as a function value, so it can be handed to
 * code that takes a (String, String?) -> Unit callback.
 */
package com.obvetix.wms.saas.clz

/**
 * Forwards to [PickDistributeF.askApi2QueryInvs].
 */
internal class InvQueryFunction(private val receiver: PickDistributeF) :
        (String, String?) -> Unit {

    override fun invoke(first: String, second: String?) {
        receiver.askApi2QueryInvs(first, second)
    }
}
