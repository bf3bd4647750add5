/*
 * Value type with nullable id, name and clz; generated equality compares all three.
 */
package com.obvetix.wms.saas.entity

data class MenuChildren(
    val id: String?,
    val name: String?,
    val clz : String?,
)
