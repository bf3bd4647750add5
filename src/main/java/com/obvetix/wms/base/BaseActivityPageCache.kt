package com.obvetix.wms.base

import com.obvetix.wms.base.entity.Page

/**
 * 数据缓存
 */
internal val BaseActivityPageCache by lazy { mutableMapOf<String, Page>() }
