/*
 * Holds the optional list of code/name objects carried in InventorySts.data.
 */
package com.obvetix.wms.saas.entity

data class InventoryStsData(
    val objects: List<InventoryStsDataObject>?
)
