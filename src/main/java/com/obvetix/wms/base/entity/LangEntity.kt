/*
 * Immutable envelope with a string code, a message, a success flag and a list of LangEntityData.
 */
package com.obvetix.wms.base.entity

data class LangEntity(
    val code: String?,
    val data: List<LangEntityData>?,
    val message: String?,
    val success: Boolean?
)
