/*
 * Holds one structure entry tied to a page id, with an ordering sequence and onLoad value.
 */
package com.obvetix.wms.base.entity

data class StructureData(
    val id: String?,
    val pageId: String?,
    val sequence: Int?,
    val structure: String?,
    val onLoad:String?,
)
