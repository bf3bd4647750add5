/*
 * Handles an unload scan once the SKU's collect mode is known. It builds candidate codes from the
 * parsed serial numbers or tracking codes, falling back to the raw scan, and removes each one
 * found in the fragment's scanded set. If at least one code was removed, the view is refreshed
 * through updateAfterRecord; otherwise a not-exist message is chosen by collect mode.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.clz.base.BaseFragmentV1

class CartPutAwayFUnLoadParsedCodesCallback(private val parsed: BaseFragmentV1.Attr, private val code: String, private val fragment: CartPutAwayF) : Function2<Boolean, Boolean, Unit> {
    override fun invoke(sn: Boolean, tc: Boolean) {
        // Null and empty entries are filtered out before the candidate list is built.
        val attrs = when {
            sn -> parsed.serialNumbers()
            else -> parsed.tcs()
        }?.filterNot { it.isNullOrEmpty() }

        // Unlike the load path, this is a plain list, so duplicate parsed codes are kept; the
        // second copy simply finds nothing left in scanded to remove.
        val onencodes = mutableListOf<String>()
        // Falls back to the raw code when no non-empty attribute was parsed, so the list is never
        // empty afterwards.
        if (attrs.isNullOrEmpty()) {
            onencodes.add(code)
        } else {
            onencodes.addAll(attrs)
        }

        when {
            onencodes.isEmpty() -> {
                fragment.showMsg(Translate.translate(Constant.TrasnKey.RF_PARSE_FAILED))
            }
            else -> {
                // Stays true only when none of the codes were in scanded, meaning nothing was
                // unloaded.
                var outof = true
                for (code in onencodes) {
                    when {
                        fragment.scanded.contains(code) -> {
                            outof = false
                            // Removing while looping over onencodes, not over scanded, avoids
                            // modifying the set being iterated.
                            fragment.scanded.remove(code)
                        }
                    }
                }
                when {
                    outof -> {
                        // Nothing matched, so the collect mode is looked up to pick the right
                        // not-exist message.
                        fragment.checkCollectSnOrTrackingCode(CartPutAwayF.current?.detail?.warehouseSkuId, CartPutAwayFUnLoadNotExistMessage(fragment))
                    }
                    else -> {
                        // Runs once after all removals, not once per removed code.
                        fragment.updateAfterRecord()
                    }
                }
            }
        }
    }
}
