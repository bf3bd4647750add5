package com.obvetix.wms.saas.entity

/**
 * Des 获取数据库数据
 */
data class DataBaseData(
        val defaultValue: Any?,
        val globalSet: String?,
        val values: List<DataBaseDataValue>?
)
