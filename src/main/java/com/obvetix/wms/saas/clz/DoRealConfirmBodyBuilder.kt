/*
 * Builds the request body for a change-location confirm from the given location, LPN and quantity,
 * adding code lists only when serial numbers or tracking codes apply.
 */
package com.obvetix.wms.saas.clz

import java.math.BigDecimal
import java.util.TreeSet

class DoRealConfirmBodyBuilder(private val loc: String, private val lpn: String?, private val qty: BigDecimal, private val sn: Boolean, private val tc: Boolean, private val fragment: CartPutAwayF) :
    Function1<MutableMap<String, Any?>, Unit> {
    override fun invoke(map: MutableMap<String, Any?>) {
        map["batchId"] = CartPutAwayF.current?.detail?.batchId
        map["toLocCode"] = loc
        map["toLpn"] = lpn
        map["qty"] = qty

        // With neither flag set, the body holds only these four base fields.
        if (!sn && !tc) {
            return
        }
        // residue lists hold the cached codes that have not been scanned
        if (sn) {
            // sn wins when both flags are set, so the tracking-code keys are written only when sn
            // is false.
            map["serialNumberList"] = fragment.scanded.toList()
            // Example: cache keys A, B, c with scanned {B} give residue [A, c]; the TreeSet drops
            // case-only duplicates and sorts ignoring case.
            map["residueSerialNumberList"] = TreeSet(String.CASE_INSENSITIVE_ORDER).apply {
                fragment.cache.forEach { (key, _) ->
                    if (!fragment.scanded.contains(key)) add(key)
                }
            }.toList()
        } else {
            map["residueSerialTrackingCodeList"] = TreeSet(String.CASE_INSENSITIVE_ORDER).apply {
                fragment.cache.forEach { (key, _) ->
                    if (!fragment.scanded.contains(key)) add(key)
                }
            }.toList()
            map["trackingCodes"] = fragment.scanded.toList()
        }
    }
}
