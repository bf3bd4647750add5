/*
 * Supplies a fresh empty ArrayList of WarehouseSkuData on every call, so callers never share one.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.WarehouseSkuData

object SkuListInit : Function0<MutableList<WarehouseSkuData>> {
    override fun invoke(): MutableList<WarehouseSkuData> {
        return ArrayList<WarehouseSkuData>()
    }
}
