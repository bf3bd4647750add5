/*
 * Extends BaseEntity with a nullable list of string-keyed maps as data.
 */
package com.obvetix.wms.base.entity

import com.obvetix.wms.saas.entity.BaseEntity

class ListMapEntity : BaseEntity() {
    var data: List<Map<String, Any>>? = null
}
