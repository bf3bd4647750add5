/*
 * Pairs a nullable code with a nullable name, one element of InventoryStsData.objects.
 */
package com.obvetix.wms.saas.entity

data class InventoryStsDataObject(
    val code: String?,
    val name: String?
)
