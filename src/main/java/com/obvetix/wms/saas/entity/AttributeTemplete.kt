package com.obvetix.wms.saas.entity

/**
 * Des 属性模板数据
 */
data class AttributeTemplete(
        val code: String?,
        val data: List<AttributeTempleteData>?,
        val message: String?,
        val success: Boolean?
)
