/*
 * Once the config arrives, requeries the receipt by code as LPN and continues in
 * NextFuncQueryAction with the needPutAway flag.
 */
package com.obvetix.wms.saas.clz

class NextFuncConfigHandler(
    private val fragment: LpnBatchReceiptF,
    private val code: String,
    private val needPutAway: Boolean
) : (Map<String, String>) -> Unit {

    override fun invoke(config: Map<String, String>) {
        fragment.askApiToQueryReceiptCode(
            code, "LPN", true,
            NextFuncQueryAction(fragment, needPutAway)
        )
    }
}
