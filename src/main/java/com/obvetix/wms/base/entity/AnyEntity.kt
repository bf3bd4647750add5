/*
 * Extends BaseEntity with a nullable, untyped data payload.
 */
package com.obvetix.wms.base.entity

import com.obvetix.wms.saas.entity.BaseEntity

class AnyEntity : BaseEntity() {
    var data: Any? = null
}
