package com.obvetix.wms.saas.entity.cycle

import java.math.BigDecimal

/** A counted line of the difference list: what the system held and what was counted. */
data class CycledDetailEntity(
    val id: String?,
    val countId: String?,
    val countTaskId: String?,
    val skuCode: String?,
    val skuName: String?,
    val systemQty: BigDecimal?,
    val countedQty: BigDecimal?
)
