/*
 * Holds one SKU packing unit's sequence, code, name and BigDecimal quantity, each nullable.
 */
package com.obvetix.wms.saas.entity.putaway

import java.math.BigDecimal

data class SkuPackingUnit(
    val sequence: Int?,
    val unitCode: String?,
    val unitName: String?,
    val unitQty: BigDecimal?
)
