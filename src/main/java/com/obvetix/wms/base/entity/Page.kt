/*
 * Immutable envelope with a string code, a message, a success flag and a list of PageData.
 */
package com.obvetix.wms.base.entity

data class Page(
    val code: String?,
    val data: List<PageData>?,
    val message: String?,
    val success: Boolean?
)
