/*
 * Immutable entry with nullable code, description, id and name strings, listed inside LangEntity.
 */
package com.obvetix.wms.base.entity

data class LangEntityData(
    val code: String?,
    val description: String?,
    val id: String?,
    val name: String?
)
