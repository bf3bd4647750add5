/*
 * Puts the chosen row's "value" into ReplishF.pick_lpn and edit_lpn, then runs doSelectLpn.
 */
package com.obvetix.wms.saas.clz

class ReplishFRefreshLpnList(private val l1: List<Map<String, String>>?, private val fragment: ReplishF): (Int) -> Unit {
    override fun invoke(index: Int) {
        // A null list, an out-of-range index or an empty value does nothing.
        val lpn = l1?.getOrNull(index)?.get("value")
        if (!lpn.isNullOrEmpty()) {
            ReplishF.pick_lpn = lpn
            fragment.idAt("edit_lpn")?.setValue(lpn)
            fragment.doSelectLpn()
        }
    }
}
