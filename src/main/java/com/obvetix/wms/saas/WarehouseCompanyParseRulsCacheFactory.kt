/*
 * Creates a new TreeMap of parser-rule lists with case-insensitive keys, so ids that differ only
 * in letter case share one entry.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import java.util.TreeMap

object WarehouseCompanyParseRulsCacheFactory: () -> TreeMap<String, List<ReceiptEntity.DataBean.AttrParserRule>> {
    override fun invoke(): TreeMap<String, List<ReceiptEntity.DataBean.AttrParserRule>> {
        return TreeMap<String, List<ReceiptEntity.DataBean.AttrParserRule>>(String.CASE_INSENSITIVE_ORDER)
    }
}
