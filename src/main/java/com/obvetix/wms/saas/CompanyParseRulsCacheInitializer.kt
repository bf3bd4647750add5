/*
 * Each call creates a new TreeMap whose company-id keys compare case-insensitively, so "ab" and
 * "AB" address one entry.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

import java.util.TreeMap

object CompanyParseRulsCacheInitializer : () -> TreeMap<String, List<ReceiptEntity.DataBean.AttrParserRule>> {
    override fun invoke(): TreeMap<String, List<ReceiptEntity.DataBean.AttrParserRule>> {
        return TreeMap(String.CASE_INSENSITIVE_ORDER)
    }
}
