/*
 * Bundles a list of StructureData with code, message and success status fields.
 */
package com.obvetix.wms.base.entity

data class StructureEntity(
    val code: String?,
    val data: List<StructureData>?,
    val message: String?,
    val success: Boolean?
)
