/*
 * Extends BaseEntity with a nullable data list of ReceiptEntity.DataBean.AttrParserRule items.
 */
package com.obvetix.wms.saas.entity

import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

class SnParseEntity : BaseEntity() {
    var data: List<ReceiptEntity.DataBean.AttrParserRule>? = null
}
