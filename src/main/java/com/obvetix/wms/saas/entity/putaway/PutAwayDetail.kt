package com.obvetix.wms.saas.entity.putaway

/**
 * Packing units may be null or empty, and individual entries may be null.
 */
data class PutAwayDetail(
    val detail: PutAwayDataDetailX?,
    val skuPackingUnits: List<SkuPackingUnit?>?
)
