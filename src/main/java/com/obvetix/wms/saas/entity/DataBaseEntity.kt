/*
 * Holds a code, a message, a nullable success flag and an optional list of DataBaseData entries.
 */
package com.obvetix.wms.saas.entity

data class DataBaseEntity(
    val code: String?,
    val data: List<DataBaseData>?,
    val message: String?,
    val success: Boolean?
)
