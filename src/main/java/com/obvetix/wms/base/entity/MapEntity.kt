/*
 * Extends BaseEntity with a nullable string-keyed map of untyped values as data.
 */
package com.obvetix.wms.base.entity

import com.obvetix.wms.saas.entity.BaseEntity

class MapEntity : BaseEntity() {
    var data: Map<String, Any>? = null
}
