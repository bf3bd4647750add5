/*
 * Value holder for one SKU's serial-number collection settings; only needCollectTrackingCode is
 * non-null, and its parser rules reuse the receipt entity's type.
 */
package com.obvetix.wms.saas.entity.cycle

import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

data class CycleSnRule(
    val collectType: String?,
    val serialNumberCollectMode: String?,
    val needCollectSerialNumber: Boolean?,
    val needCollectTrackingCode: Boolean,
    val skuCode: String?,
    val skuName: String?,
    val snAnalyzeRuleDetailList: List<ReceiptEntity.DataBean.AttrParserRule>?
)
