package com.obvetix.wms.saas.entity

/**
 * Des 获取数据库数据
 */
data class DataBaseDataValue(
        val code: String?,
        val name: String?
)
