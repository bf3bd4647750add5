/*
 * Holds posCode, a BigDecimal quantity with its unit, and a total quantity; all nullable.
 */
package com.obvetix.wms.saas.entity.pick

import java.math.BigDecimal

data class PickDistributeData(
        val posCode: String?,
        val qty: BigDecimal?,
        val qtyUM: String?,
        val totalQty: BigDecimal?
)
