/*
 * Immutable envelope with an integer code, a success flag and a nullable Data payload.
 */
package com.obvetix.wms.base.entity

data class Key(
    val code: Int?,
    val data: Data?,
    val success: Boolean?
)
