/*
 * Holds code, message, success flag and a nullable list of SkuUnitData.
 */
package com.obvetix.wms.saas.entity

data class SkuUnit(
    val code: String?,
    val `data`: List<SkuUnitData>?,
    val message: String?,
    val success: Boolean?
)
