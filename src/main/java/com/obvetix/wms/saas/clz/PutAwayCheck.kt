/*
 * Passes the map on to func together with a flag that is true only when its QUICKPUT_AWAY entry is
 * exactly "true".
 */
package com.obvetix.wms.saas.clz

class PutAwayCheck(
    private val func: (Map<String, String>, Boolean) -> Unit
) : (Map<String, String>) -> Unit {
    override fun invoke(map: Map<String, String>) {
        func.invoke(map, "true" == map[LpnReceiptF.QUICKPUT_AWAY])
    }

}
