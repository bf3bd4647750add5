/*
 * Wraps one UserData with an integer code, a message and a success flag.
 */
package com.obvetix.wms.base.entity

data class UserInfo(
    val code: Int?,
    val data: UserData?,
    val message: String?,
    val success: Boolean?
)
