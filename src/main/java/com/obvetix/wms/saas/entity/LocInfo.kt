/*
 * Holds a code, a message, two separate nullable flags named succ and success, and an optional
 * LocInfoData.
 */
package com.obvetix.wms.saas.entity

data class LocInfo(
    val code: String?,
    val data: LocInfoData?,
    val message: String?,
    val succ: Boolean?,
    val success: Boolean?
)
