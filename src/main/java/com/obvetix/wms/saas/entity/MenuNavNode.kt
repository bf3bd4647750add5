/*
 * One navigation node with id, name and a nullable list of MenuChildren.
 */
package com.obvetix.wms.saas.entity

data class MenuNavNode(
    val children: List<MenuChildren>?,
    val id: String?,
    val name: String?
)
