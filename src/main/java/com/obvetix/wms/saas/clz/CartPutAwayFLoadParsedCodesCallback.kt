/*
 * Decides which scanned codes a put-away load records once the SKU's collect mode is known. The
 * candidates are the parsed serial numbers or tracking codes, or the raw scan when none parse.
 * Those that verifyIt accepts and that scanded does not yet hold go to checkNumOutOf as one batch.
 * Its answer drives the result: Take records and confirms through updateAfterRecord and
 * reallyDoConfirm, Outer drops the codes, and Edit changes nothing. When there are no new
 * candidates, a repeat scan only refreshes, a valid raw code is checked alone, and an unknown code
 * gets a not-exist message.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import java.util.TreeSet

/**
 * Handles a scanned load once the SKU's collect mode is known: sn chooses serial numbers,
 * otherwise tracking codes from the parsed attributes.
 */
class CartPutAwayFLoadParsedCodesCallback(private val parsed: BaseFragmentV1.Attr, private val code: String, private val fragment: CartPutAwayF) : Function2<Boolean, Boolean, Unit> {
    override fun invoke(sn: Boolean, tc: Boolean) {
        // Null entries and empty strings are dropped. A null list from serialNumbers() or tcs()
        // passes through the safe call and is caught by isNullOrEmpty below.
        val attrs = when {
            sn -> parsed.serialNumbers()
            else -> parsed.tcs()
        }?.filterNot { it.isNullOrEmpty() }

        // Case-insensitive set, so "ab1" and "AB1" count as one code and duplicates collapse.
        val products = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
        // When parsing yields no non-empty attributes, the raw scanned code is treated as the
        // single candidate.
        if (attrs.isNullOrEmpty()) products.add(code) else products.addAll(attrs)
        // valid codes that have not been scanned yet
        val scanagin = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
        // Example: parsed codes "A1", "a1" and "B2" collapse to {A1, B2}. If scanded already
        // contains B2, only A1 reaches scanagin, and only when verifyIt accepts it.
        products.forEach {
            when {
                fragment.verifyIt(it) && !fragment.scanded.contains(it) -> {
                    scanagin.add(it)
                }
            }
        }
        when {
            // Nothing new to record: either the code was already scanned, it is valid but was
            // filtered out, or it is unknown.
            scanagin.isEmpty() -> {
                when {
                    // This checks the raw code, not the parsed ones, so a repeat scan of the same
                    // label lands here and only refreshes through updateAfterRecord after the
                    // collect-mode lookup.
                    fragment.scanded.contains(code) -> {
                        fragment.checkCollectSnOrTrackingCode(CartPutAwayF.current?.detail?.warehouseSkuId) { _, _ ->
                            fragment.updateAfterRecord()
                        }
                    }
                    // This is reached when the parsed candidates produced nothing new but the raw
                    // code itself passes verifyIt, so the raw code is checked for quantity as a
                    // one-element list.
                    fragment.verifyIt(code) -> {
                        // checkNumOutOf reports Take, Edit or Outer through this callback, and
                        // what happens to the scan depends only on that answer.
                        fragment.checkNumOutOf(listOf(code), CartPutAwayF.CheckNumOutOfResult {
                            when (it) {
                                CartPutAwayF.CheckNumOutOfResult.Take -> {
                                    // The code is added only for the duration of updateAfterRecord
                                    // and removed before confirming, so scanded keeps only pending
                                    // codes.
                                    fragment.scanded.add(code)
                                    fragment.updateAfterRecord()
                                    fragment.scanded.remove(code)
                                    fragment.reallyDoConfirm()
                                }
                                CartPutAwayF.CheckNumOutOfResult.Edit -> {
                                    // do nothing
                                }
                                CartPutAwayF.CheckNumOutOfResult.Outer -> {
                                    fragment.scanded.remove(code)
                                }
                            }
                        })
                    }
                    else -> {
                        // The collect mode is looked up again so the message names a serial number
                        // or a tracking code to match the SKU.
                        fragment.checkCollectSnOrTrackingCode(CartPutAwayF.current?.detail?.warehouseSkuId) { isSn, _ ->
                            fragment.showMsg(Translate.translate(if (isSn) Constant.TrasnKey.RF_SERIAL_NUMBER_NOT_EXIST else Constant.TrasnKey.RF_TRACKING_CODE_NOT_EXIST))
                        }
                    }
                }
            }
            else -> {
                // All new codes are checked as one batch, so a single Take, Edit or Outer answer
                // applies to the whole set.
                fragment.checkNumOutOf(scanagin, CartPutAwayF.CheckNumOutOfResult {
                    when (it) {
                        CartPutAwayF.CheckNumOutOfResult.Take -> {
                            // Same temporary add, update, remove pattern as the single-code case,
                            // applied to every new valid code at once.
                            fragment.scanded.addAll(scanagin)
                            fragment.updateAfterRecord()
                            fragment.scanded.removeAll(scanagin)
                            fragment.reallyDoConfirm()
                        }
                        CartPutAwayF.CheckNumOutOfResult.Edit -> {
                            // do nothing
                        }
                        CartPutAwayF.CheckNumOutOfResult.Outer -> {
                            // Outer leaves scanded without these codes; Edit changes nothing.
                            fragment.scanded.removeAll(scanagin)
                        }
                    }
                })
            }
        }
    }
}
