package com.obvetix.wms.saas.entity.putaway

/**
 * Packing units may be null or empty.
 */
data class PutAwayDetail(
    val detail: PutAwayDataDetailX?,
    val skuPackingUnits: List<SkuPackingUnit>?
)
