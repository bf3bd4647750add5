/*
 * Extends BaseEntity with a nullable Boolean data payload.
 */
package com.obvetix.wms.base.entity

import com.obvetix.wms.saas.entity.BaseEntity

class BooleanEntity : BaseEntity() {
    var data: Boolean? = null
}
