/*
 * Holds a code, a message and a success flag around a single optional InventoryStsData.
 */
package com.obvetix.wms.saas.entity

data class InventorySts(
    val code: String?,
    val `data`: InventoryStsData?,
    val message: String?,
    val success: Boolean?
)
