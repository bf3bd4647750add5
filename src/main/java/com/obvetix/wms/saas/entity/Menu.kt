/*
 * Holds a nullable result code, message, success flag and MenuData payload.
 */
package com.obvetix.wms.saas.entity

data class Menu(
    val code: String?,
    val `data`: MenuData?,
    val message: String?,
    val success: Boolean?
)
