/*
 * Wraps SkuInfoData with code, message and two separate nullable flags, succ and success.
 */
package com.obvetix.wms.saas.entity

data class SkuInfo(
    val code: String?,
    val `data`: SkuInfoData?,
    val message: String?,
    val succ: Boolean?,
    val success: Boolean?
)
