/*
 * Holds code, id and name, all nullable; data-class equality compares all three fields.
 */
package com.obvetix.wms.saas.entity.cycle

data class InventoryStatus(
    val code: String?,
    val id: String?,
    val name: String?
)
