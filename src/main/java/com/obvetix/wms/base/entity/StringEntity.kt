/*
 * Adds one nullable string field, data, to what BaseEntity provides.
 */
package com.obvetix.wms.base.entity

import com.obvetix.wms.saas.entity.BaseEntity

class StringEntity : BaseEntity() {
    var data: String? = null
}
