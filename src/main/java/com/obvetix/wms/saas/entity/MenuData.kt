/*
 * Pairs two nullable lists, action nodes and MenuNavNode entries, either possibly absent.
 */
package com.obvetix.wms.saas.entity

data class MenuData(
    val actionNodes: List<ActionNavNode>?,
    val navNodes: List<MenuNavNode>?
)
