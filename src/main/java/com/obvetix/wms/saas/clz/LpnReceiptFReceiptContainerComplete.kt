/*
 * Once config is loaded, queries the current LPN receipt again by its code, or by an empty string
 * if it has none, and passes the config on to the navigation step.
 */
package com.obvetix.wms.saas.clz

class LpnReceiptFReceiptContainerComplete(
    private val fragment: LpnReceiptF
) : (Map<String, String>) -> Unit {
    override fun invoke(config: Map<String, String>) {
        fragment.askApiToQueryReceiptCode(
            LpnReceiptF.current?.receiptContainerHeader?.receiptCode ?: "",
            "LPN",
            true,
            LpnReceiptFReceiptContainerNavigate(fragment, config)
        )
    }

}
