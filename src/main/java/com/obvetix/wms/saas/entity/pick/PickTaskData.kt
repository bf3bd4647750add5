/*
 * Groups a pick task detail with packing units, barcodes and attribute data; only
 * collectSerialNumber is var, so it alone can change after construction.
 */
package com.obvetix.wms.saas.entity.pick

import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

data class PickTaskData(
        val detail: PickTaskDetail?,
        val skuPackingUnits: List<SkuUnitData>?,
        val barcodes: List<ReceiptEntity.DataBean.BarcodeBean.ListBean>?,
        val attributeData: AttributeDataBean?,
        var collectSerialNumber: String?,
        val sns: List<String>? = null
)
