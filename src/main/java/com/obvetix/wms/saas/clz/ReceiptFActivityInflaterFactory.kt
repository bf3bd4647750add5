/*
 * Supplies a LayoutInflater for receipt-screen views on demand, using the fragment's activity as
 * context.
 */
package com.obvetix.wms.saas.clz

import android.view.LayoutInflater

/**
 * Builds a fresh inflater from the fragment's activity on every call, so the activity must be
 * attached.
 */
internal class ReceiptFActivityInflaterFactory(private val receipt: ReceiptF) : ()->LayoutInflater {
    override fun invoke() = LayoutInflater.from(receipt.activity)
}
