/*
 * Extends BaseEntity with a nullable Int data payload.
 */
package com.obvetix.wms.base.entity

import com.obvetix.wms.saas.entity.BaseEntity

class IntEntity : BaseEntity() {
    var data: Int? = null
}
