package com.obvetix.wms.saas.entity

/**
 * Des 获取公司信息实体类
 */
data class CompanyEntity(
        val code: String?,
        val data: List<Map<String,String>>?,
        val message: String?,
        val success: Boolean?
)
