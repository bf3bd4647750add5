/*
 * Passes the entered add-stock quantity on while serial control settings for the current SKU are
 * fetched.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.Dats
import java.math.BigDecimal

class AddStockQtyCallback(private val cycleF: CycleF) : (BigDecimal)-> Unit  {
    override fun invoke(qty: BigDecimal) {
        Dats.snControlCache(cycleF, CycleF.skuId, AddStockSnControlCallback(qty, cycleF))
    }
}
