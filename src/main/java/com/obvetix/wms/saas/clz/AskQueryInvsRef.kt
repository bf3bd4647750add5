package com.obvetix.wms.saas.clz

/**
 * Wraps the fragment call as a function value so it can be handed on as a callback.
 */
internal class AskQueryInvsRef (
    private val fragment: PickDistributeF
): (String, String?) -> Unit {
    override fun invoke(code: String, inventorySts: String?) {
        fragment.askApi2QueryInvs(code, inventorySts)
    }
}
