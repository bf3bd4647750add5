/*
 * Carries two nullable String fields and two nullable Int shelf-life values.
 */
package com.obvetix.wms.saas.entity

data class SkuInfoData(
    val collectCs: String?,
    val collectSizeWeight: String?,
    val goodShelfLife: Int?,
    val shelfLife: Int?
)
