package com.obvetix.wms.saas.entity

/**
 * Des action节点信息
 */
data class ActionNavNode(val id: String?, val name: String?)
