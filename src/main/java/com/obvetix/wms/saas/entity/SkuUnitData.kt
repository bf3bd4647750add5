/*
 * A unit entry with sequence, code, name and decimal quantity, all nullable.
 */
package com.obvetix.wms.saas.entity

import java.math.BigDecimal

data class SkuUnitData(
    val sequence: Int?,
    val unitCode: String?,
    val unitName: String?,
    val unitQty: BigDecimal?
)
